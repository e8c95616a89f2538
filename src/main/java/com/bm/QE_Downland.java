/*
 * Holds static HTTP helpers that fetch a URL as text, as a decoded Bitmap, or as raw bytes. Each
 * opens an HttpURLConnection with a 30-second connect timeout and runs on the calling thread. On
 * failure getXMLData shows a Toast and returns an empty string, getUrlImageDataArray returns null,
 * and getUrlImage logs the error. Because getXMLData shows Toasts, it needs a context and a
 * calling thread with a Looper.
 */
package com.bm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class QE_Downland {
//----------------------------------------------> 从互联网上下载Html的XML文件（返回字符串） <----------------------------------------------
	public static String getXMLData(Context context_in, String urlString) {
		StringBuffer sb = new StringBuffer("");
		System.out.println(urlString);
		String line = "";
		BufferedReader br = null;
		String connectFailedMessage = "网络连接失败";
		ConnectivityManager conn = (ConnectivityManager) context_in
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo net = conn.getActiveNetworkInfo();
			if (net != null) {
				if (net.getState() != NetworkInfo.State.CONNECTED) {
					Toast.makeText(context_in, "网络连接错误，请稍后再试。",
							Toast.LENGTH_LONG).show();
					return "";
				}
			} else {
				Toast
						.makeText(context_in, "网络连接错误，请稍后再试。", Toast.LENGTH_LONG)
						.show();
				return "";
			}
		} else {
			Toast.makeText(context_in, "网络连接错误，请稍后再试。", Toast.LENGTH_LONG)
					.show();
			return "";
		}
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn_url = (HttpURLConnection) url
					.openConnection();
			// This limit covers only connecting; reading the body has no timeout set here.
			conn_url.setConnectTimeout(30000);
			conn_url.connect();
			br = new BufferedReader(new InputStreamReader(conn_url
					.getInputStream()));
			while ((line = br.readLine()) != null) {
				// Lines are trimmed and joined with no separator, so "<a>" followed by "  <b>"
				// becomes "<a><b>".
				line = line.trim();
				sb.append(line);
			}
			br.close();
		} catch (Exception ex) {
			Toast.makeText(context_in, connectFailedMessage, Toast.LENGTH_LONG)
					.show();
			return "";
		}

		return sb.toString();
	}
//----------------------------------------------> 从互联网上下载Html的XML文件（返回字符串） <----------------------------------------------
//----------------------------------------------> 从互联网上下载Html的图片文件（返回文件） <----------------------------------------------
	public static Bitmap getUrlImage(String urlString) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn_url = (HttpURLConnection) url.openConnection();
			conn_url.setConnectTimeout(30000);
			inputStream = conn_url.getInputStream();
		} catch (MalformedURLException e) {
			System.out.println("tools.download.QE_Http_Download ---->  getUrlImage error");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("tools.download.QE_Http_Download ---->  getUrlImage error");
			e.printStackTrace();
		}
		// Decoding sits outside the try, so it runs even after an opening error.
		bitmap = BitmapFactory.decodeStream(inputStream);
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
//----------------------------------------------> 从互联网上下载Html的图片文件（返回流数据数组） <----------------------------------------------
	public static byte[] getUrlImageDataArray(String urlString){
        InputStream inputStream = null;
        System.out.println(urlString);
        try {
			URL url = new URL(urlString);
            HttpURLConnection conn_url=(HttpURLConnection)url.openConnection( );
            conn_url.setConnectTimeout(30000);
            inputStream = conn_url.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
        byte[] data = null;
        if (inputStream == null) {
            return data;
        }
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			data = out.toByteArray();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return data;
	}
}
