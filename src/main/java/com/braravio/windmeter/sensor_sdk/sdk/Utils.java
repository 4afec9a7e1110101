/*
 * Static helpers for wind data. They turn a heading into a 16-point compass label, format epoch
 * milliseconds as UTC text, convert speeds from meters per second into other units, and map speeds
 * to and from Beaufort forces.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Utils
{
	/**
	 * Splits the circle into 16 sectors of 22.5 degrees, each centered on its compass point. The
	 * branches are tested in order, so a heading exactly on a boundary, such as 11.25, takes the
	 * earlier label (N). Headings outside 0 to 360, or NaN, get the not-available constant.
	 */
	public static String getDirectionString(Context context, double currentHeading)
	{
		String strDirection;

		// North straddles 0/360, so it needs two ranges.
		if ((currentHeading <= 360 && currentHeading >= 348.75) || (currentHeading >= 0 && currentHeading <= 11.25))
		{
			strDirection = Constants.N;
		}
		else if (currentHeading >= 11.25 && currentHeading <= 33.75)
		{
			strDirection = Constants.NNE;
		}
		else if (currentHeading >= 33.75 && currentHeading <= 56.25)
		{
			strDirection = Constants.NE;
		}
		else if (currentHeading >= 56.25 && currentHeading <= 78.75)
		{
			strDirection = Constants.ENE;
		}
		else if (currentHeading >= 78.75 && currentHeading <= 101.25)
		{
			strDirection = Constants.E;
		}
		else if (currentHeading >= 101.25 && currentHeading <= 123.75)
		{
			strDirection = Constants.ESE;
		}
		else if (currentHeading >= 123.75 && currentHeading <= 146.25)
		{
			strDirection = Constants.SE;
		}
		else if (currentHeading >= 146.25 && currentHeading <= 168.75)
		{
			strDirection = Constants.SSE;
		}
		else if (currentHeading >= 168.75 && currentHeading <= 191.25)
		{
			strDirection = Constants.S;
		}
		else if (currentHeading >= 191.25 && currentHeading <= 213.75)
		{
			strDirection = Constants.SSW;
		}
		else if (currentHeading >= 213.75 && currentHeading <= 236.25)
		{
			strDirection = Constants.SW;
		}
		else if (currentHeading >= 236.25 && currentHeading <= 258.75)
		{
			strDirection = Constants.WSW;
		}
		else if (currentHeading >= 258.75 && currentHeading <= 281.25)
		{
			strDirection = Constants.W;
		}
		else if (currentHeading >= 281.25 && currentHeading <= 303.75)
		{
			strDirection = Constants.WNW;
		}
		else if (currentHeading >= 303.75 && currentHeading <= 326.25)
		{
			strDirection = Constants.NW;
		}
		else if (currentHeading >= 326.25 && currentHeading <= 348.75)
		{
			strDirection = Constants.NNW;
		}
		else
		{
			strDirection = Constants.NOT_AVAILIBLE;
		}
		return strDirection;
	}

	/**
	 * Multiplies meters per second by a fixed factor. For example, 10 m/s gives about 22.37 mph,
	 * 36 km/h or 19.44 knots.
	 */
	private static double MilesPerHour(double metersPerSecond)
	{
		return 2.2369362920544 * metersPerSecond;
	}

	private static double KilometersPerHour(double metersPerSecond)
	{
		return 3.6 * metersPerSecond;
	}

	private static double Knots(double metersPerSecond)
	{
		return 1.9438 * metersPerSecond;
	}

	private static double mach(double metersPerSecond)
	{
		return 0.0029 * metersPerSecond;
	}

	/**
	 * The fractional part of the force is dropped, and the result lies just under the upper speed
	 * bound of that force. For example, 3.7 becomes force 3, which gives 5.499 m/s, just below the
	 * 5.5 where Beaufort() starts force 4. Any other value, including 12 or a negative one, gives
	 * 32.701, just above the force 12 threshold.
	 */
	private static float ReverseBeaufort(double beaufort)
	{
		int bea = (int) beaufort;
		if (bea == 0)
		{
			return 0.29900002f;
		}
		else if (bea == 1)
		{
			return 1.599f;
		}
		else if (bea == 2)
		{
			return 3.499f;
		}
		else if (bea == 3)
		{
			return 5.499f;
		}
		else if (bea == 4)
		{
			return 7.999f;
		}
		else if (bea == 5)
		{
			return 10.799f;
		}
		else if (bea == 6)
		{
			return 13.898999f;
		}
		else if (bea == 7)
		{
			return 17.199001f;
		}
		else if (bea == 8)
		{
			return 20.799f;
		}
		else if (bea == 9)
		{
			return 24.499f;
		}
		else if (bea == 10)
		{
			return 28.499f;
		}
		else if (bea == 11)
		{
			return 32.699f;
		}
		else
		{
			return 32.701f;
		}
	}

	/**
	 * Each threshold is an exclusive upper bound. For example, 9.0 m/s is not below 8.0 but is
	 * below 10.8, so it is force 5. NaN fails every comparison and reaches the final return of 0.
	 */
	private static double Beaufort(double metersPerSecond)
	{
		if (metersPerSecond < 0.3)
		{
			return 0;
		}
		else if (metersPerSecond < 1.6)
		{
			return 1;
		}
		else if (metersPerSecond < 3.5)
		{
			return 2;
		}
		else if (metersPerSecond < 5.5)
		{
			return 3;
		}
		else if (metersPerSecond < 8.0)
		{
			return 4;
		}
		else if (metersPerSecond < 10.8)
		{
			return 5;
		}
		else if (metersPerSecond < 13.9)
		{
			return 6;
		}
		else if (metersPerSecond < 17.2)
		{
			return 7;
		}
		else if (metersPerSecond < 20.8)
		{
			return 8;
		}
		else if (metersPerSecond < 24.5)
		{
			return 9;
		}
		else if (metersPerSecond < 28.5)
		{
			return 10;
		}
		else if (metersPerSecond < 32.7)
		{
			return 11;
		}
		else if (metersPerSecond >= 32.7)
		{
			return 12;
		}
		return 0;
	}

	/**
	 * Steps up by 0.1 until the force rises, and returns that step total. For example, 5.0 m/s
	 * (force 3) needs about 0.5 to reach 5.5. Force 12 has nothing above it, so it returns 0.
	 */
	private static float getBeaufortPlus(float current)
	{
		double startBeaufort = Beaufort(current);
		if (startBeaufort >= 12)
		{
			return 0;
		}
		float result = 0;
		while (true)
		{
			if (Beaufort(current + result) - startBeaufort < 1)
			{
				result += 0.1f;
			}
			else
			{
				break;
			}
		}
		return result;
	}

	/**
	 * Steps down by 0.1 until the force drops, and returns a negative offset. For example, 5.0 m/s
	 * (force 3) needs about -1.6, because 3.5 is still force 3. Force 0 returns 0.
	 */
	private static float getBeaufortMinus(float current)
	{
		double startBeaufort = Beaufort(current);
		if (startBeaufort < 1)
		{
			return 0;
		}
		float result = 0;
		while (true)
		{
			if (startBeaufort - Beaufort(current + result) < 1)
			{
				result -= 0.1f;
			}
			else
			{
				break;
			}
		}
		return result;
	}

	public static String getUTCFormatDate(long timestamp)
	{
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe.
		// With the zone set to UTC, Z always prints "+0000".
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		df.setTimeZone(timeZone);
		return df.format(timestamp);
	}
}
