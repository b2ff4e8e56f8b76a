package com.veltabex.nation;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewsUrlManager {
	private boolean isDownloading = false;
	private ArrayList<ArrayList<String>> mCurrentNewsUrlList;
	private OnNewsUrlStateChangeListener mOnNewsUrlStateChangeListener;
	private DownloadXmlTask mDownloadXmlTask;

	/*
	 * List of XML files for downloading TheNation News URLs.
	 */
	private String[] theNationNewsXmlUrl = {
			"http://feeds.example/nation_newsfeed/xml_cache/thenation_home_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/thenation_breaking_news_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/thenation_business_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/thenation_national_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/thenation_politics_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/thenation_life_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/thenation_travel_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/thenation_eat_out_url.xml" };

	/*
	 * List of XML files for downloading KomChadLuek News URLs.
	 */
	private String[] komChadLuekNewsXmlUrl = {
			"http://feeds.example/nation_newsfeed/xml_cache/komchadluek_home_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/komchadluek_breaking_now_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/komchadluek_crime_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/komchadluek_entertainment_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/komchadluek_politic_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/komchadluek_sport_url.xml" };

	/*
	 * List of XML files for downloading Bangkok Biz News URLs.
	 */
	private String[] bkkNewsXmlUrl = {
			"http://feeds.example/nation_newsfeed/xml_cache/bangkokbiznews_home_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/bangkokbiznews_breaking_now_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/bangkokbiznews_finance_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/bangkokbiznews_property_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/bangkokbiznews_business_url.xml",
			"http://feeds.example/nation_newsfeed/xml_cache/bangkokbiznews_politics_url.xml" };

	public void setOnNewsUrlStateChangeListener(OnNewsUrlStateChangeListener onNewsUrlStateChangeListener) {
		mOnNewsUrlStateChangeListener = onNewsUrlStateChangeListener;
	}

	/**
	 * newsSourceCode 0, 1 and 2 select a feed list. Any other value executes nothing but still
	 * sets isDownloading.
	 */
	public void getNewsUrlList(int newsSourceCode) {
		// Any running task is cancelled first, so only the latest request reports. A cancelled
		// AsyncTask skips onPostExecute.
		cancelDownload();
		mDownloadXmlTask = new DownloadXmlTask();
		switch (newsSourceCode) {
		case 0: // theNationNews
			mDownloadXmlTask.execute(theNationNewsXmlUrl);
			break;
		case 1: // komChadLuekNews
			mDownloadXmlTask.execute(komChadLuekNewsXmlUrl);
			break;
		case 2: // bkkNews
			mDownloadXmlTask.execute(bkkNewsXmlUrl);
			break;
		}
		isDownloading = true;
	}
	
	public void cancelDownload() {
		if (isDownloading) {
			mDownloadXmlTask.cancel(true);
			isDownloading = false;
		}
	}
	/*
	 * Start Downloading News URL task. Download XML file, parse it into
	 * ArrayList, Each ArrayList contains list of URL in associated XML file.
	 * When this task finished, OnNewsUrlStateChangeListener will call onNewsUrlLoadFinished method.
	 */
	private class DownloadXmlTask extends AsyncTask<String[], Void, ArrayList<ArrayList<String>>> {
		
		@Override
		protected ArrayList<ArrayList<String>> doInBackground(
				String[]... urls) {
			ArrayList<ArrayList<String>> resultUrlList = new ArrayList<ArrayList<String>>();
			// urls[0] is the single String[] given to execute. Entry i of the result holds the
			// urls from feed i, so category order follows the array order; a feed that fails to
			// load or parse leaves its entry empty. A cancelled task reads no further feeds.
			for (int i = 0; i < urls[0].length && !isCancelled(); i++) {
				ArrayList<String> subArray = new ArrayList<String>();
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// Refuse DOCTYPE declarations where the parser supports it
					try {
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						dbf.setExpandEntityReferences(false);
					}
					DocumentBuilder db = dbf.newDocumentBuilder();
					// parse(String) treats the argument as a URI and fetches it, so this network
					// read runs off the UI thread.
					Document doc = db.parse(urls[0][i]);
					doc.getDocumentElement().normalize();
					NodeList containerNodeList = doc
							.getElementsByTagName("container");
					// Only the first <container> is read, and only the first <url> inside each
					// <article>.
					if (containerNodeList.getLength() > 0) {
						Element container = (Element) containerNodeList.item(0);
						NodeList articlesList = container
								.getElementsByTagName("article");
						for (int j = 0; j < articlesList.getLength(); j++) {
							Element article = (Element) articlesList.item(j);
							NodeList urlList = article
									.getElementsByTagName("url");
							if (urlList.getLength() > 0) {
								subArray.add(urlList.item(0).getTextContent());
							} else {
								Log.d("NationNews", "url tag not found!");
							}
						}
					} else {
						Log.d("NationNews", "article tag not found!");
					}
				} catch (Exception e) {
					Log.d("NationNews", "XML Parsing error: " + e);
				}
				resultUrlList.add(i, subArray);
			}
			return resultUrlList;
		}

		@Override
		protected void onPostExecute(ArrayList<ArrayList<String>> resultUrlsList) {
			// Runs on the UI thread. Clearing the flag keeps the next cancelDownload from
			// cancelling a finished task.
			isDownloading = false;
			if (mOnNewsUrlStateChangeListener != null) {
				mOnNewsUrlStateChangeListener.onNewsUrlLoadFinished(resultUrlsList);
			}
		}
	}

	public interface OnNewsUrlStateChangeListener {
		public void onNewsUrlLoadFinished(ArrayList<ArrayList<String>> resultUrlsList);
	}
}
