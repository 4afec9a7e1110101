/*
 * Downloads a JSON configuration on a background AsyncTask and stores its URL, calibration and
 * text sections in the "prefs_SensorSDK" preferences, where SummaryData later reads the
 * calibration version. getAnoConfig returns at once, and the preferences change later on the
 * worker thread. Each section is committed only when it is present, so a section missing from the
 * response leaves earlier stored values in place. A network or parse failure is printed and writes
 * nothing.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WFConfig
{
	private static final String CONFIG_URL = "https://sensor-config.example/anemometer_config.json";

	/**
	 * The context is captured by the task and used after this method has returned.
	 */
	public static void getAnoConfig(final Context context)
	{
    // The URL is CONFIG_URL unless the setting windmeter.config.url gives another.
    new AsyncTask<String, Void, Void>()
    {
      @Override
      protected Void doInBackground(String... strings)
      {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // The URL arrives as the single argument passed to execute.
        String url = strings[0];
        HttpGet httpGet = new HttpGet(url);
        try
        {
          HttpResponse response = httpClient.execute(httpGet);
          if (response != null)
          {
            StringBuilder strBuilder = new StringBuilder();
            InputStream in = response.getEntity().getContent();
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while (true)
            {
              // readLine strips line breaks, so the body is rejoined without them. That is
              // harmless between JSON tokens.
              line = bufReader.readLine();
              if (line == null)
              {
                break;
              }
              strBuilder.append(line);
            }
            String responseString = strBuilder.toString();
            // Gson returns null for an empty body, and that case writes nothing, as does a body that
            // is not a config document, such as an error page.
            SensorConfigData config = new Gson().fromJson(responseString, SensorConfigData.class);
            if (config != null)
            {
              SharedPreferences pref = context.getSharedPreferences("prefs_SensorSDK", Context.MODE_PRIVATE);
              // Each section uses its own editor and commit, so one section can be stored without
              // the others.
              if (config.getUrls() != null)
              {
                pref.edit()
                    .putString(SensorConfigData.GET_WIND_METER, config.getUrls().getGetWindMeter())
                    .putString(SensorConfigData.PREMIUM_PARTNERS, config.getUrls().getPremiumPartners())
                    .putString(SensorConfigData.DEVELOPER_INQUIRY, config.getUrls().getDeveloperInquiry())
                    .putString(SensorConfigData.BECOME_RETAILER, config.getUrls().getBecomeRetailer())
                    .putString(SensorConfigData.SUPPORT, config.getUrls().getSupport())
                    .commit();
              }
              if (config.getCalibration() != null)
              {
                // Calibration coefficients are narrowed to float, because preferences have no
                // double type.
                pref.edit()
                    .putInt(SensorConfigData.VERSION, config.getCalibration().getVersion())
                    .putInt(SensorConfigData.TYPE, config.getCalibration().getType())
                    .putFloat(SensorConfigData.A, (float) config.getCalibration().getA())
                    .putFloat(SensorConfigData.B, (float) config.getCalibration().getB())
                    .putFloat(SensorConfigData.C, (float) config.getCalibration().getC())
                    .putFloat(SensorConfigData.D, (float) config.getCalibration().getD())
                    .commit();
              }
              if (config.getText() != null)
              {
                pref.edit()
                    .putString(SensorConfigData.NOT_CONNECTED_STRING_1, config.getText().getNotConnectedLine1())
                    .putString(SensorConfigData.NOT_CONNECTED_STRING_2, config.getText().getNotConnectedLine2())
                    .putString(SensorConfigData.NOT_CONNECTED_STRING_3, config.getText().getNotConnectedLine3())
                    .commit();
              }
            }
          }
        }
        catch (IOException | JsonParseException e)
        {
          // Reached on a network failure or malformed JSON. The preferences are not touched.
          e.printStackTrace();
        }
        finally
        {
          // Also closes the response's stream and connection.
          httpClient.getConnectionManager().shutdown();
        }
        // The task produces no result. Its only effect is the preference writes.
        return null;
      }
    }.execute(System.getProperty("windmeter.config.url", CONFIG_URL));
	}
}
