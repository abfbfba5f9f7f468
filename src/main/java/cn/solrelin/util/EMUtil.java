/*
 * Static helpers for an Android game: loading numbered bitmap series (a name prefix plus index 0,
 * 1, 2...) from drawables or a storage folder and scaling them to the screen, recycling them,
 * resolving resource IDs by name, counting days from a yyyy-MM-dd string, deriving a device UUID,
 * reading the appKey meta-data and checking network state. The bitmap loaders fill the caller's
 * array in place, one image per slot, so the array length sets how many images are read.
 */
package cn.solrelin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class EMUtil {

	public static void decodeBmp(Context context, Bitmap[] arrBmp, String prefix, boolean bScale) {
		int iCount = arrBmp.length;
		Resources res = context.getResources();
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		// scale rate
		float fRate = dm.heightPixels / (320f * dm.density);
		
		for (int i = 0; i < iCount; ++i) {
			// Slot i is read from the drawable named prefix plus i, e.g. prefix abc gives abc0,
			// abc1 and so on.
			String sID = String.format("%s%d", prefix, i);
			int iRes = res.getIdentifier(sID, "drawable", context.getPackageName());
			arrBmp[i] = BitmapFactory.decodeResource(res, iRes);
			if (bScale) {
				arrBmp[i] = Bitmap.createScaledBitmap(arrBmp[i], Math.round(arrBmp[i].getWidth() * fRate),
						Math.round(arrBmp[i].getHeight() * fRate), true);
			}
		}
	}
	
	public static void decodeBmpFromSDCard(Context context, Bitmap[] arrBmp, String prefix, String folder, boolean bScale)
	{
		int iCount = arrBmp.length;
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		// scale rate sd folder has different resoultion.
		float fRate = bScale ? dm.heightPixels / 480f : dm.density / 1.5f;
	
		for (int i = 0; i < iCount; ++i)
		{
			String sName = String.format(folder + File.separator + "%s%d.png", prefix, i);
			File file = new File(sName);
			
			if(!file.exists())
			{
				// The .png name is tried first; when it is absent the .jpg name is used without
				// checking that it exists.
				sName = String.format(folder + File.separator + "%s%d.jpg", prefix, i);
			}
			
			arrBmp[i] = BitmapFactory.decodeFile(sName);
			
			arrBmp[i] = Bitmap.createScaledBitmap(arrBmp[i], Math.round(arrBmp[i].getWidth() * fRate),
					Math.round(arrBmp[i].getHeight() * fRate), true);
		}
	}
	
	/*
	 * try to get image from SD card first
	 * if the image not exist in sd card, then try to get from apk
	 */
	public static void decodeBmpAutoPath(Context context, Bitmap[] arrBmp, String prefix, String folder, boolean bScale)
	{
		int iCount = arrBmp.length;
		Resources res = context.getResources();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float fRate = 1.0f;
		
		for (int i = 0; i < iCount; ++i)
		{
			boolean bInSDCard = false;
			String sFileName = String.format(folder + File.separator + "%s%d.png", prefix, i);
			File file = new File(sFileName);
			
			// check sd card
			if(file.exists())
			{
				arrBmp[i] = BitmapFactory.decodeFile(sFileName);
				bInSDCard = true;
			}
			else 
			{
				sFileName = String.format(folder + File.separator + "%s%d.jpg", prefix, i);
				file = new File(sFileName);
				
				if(file.exists())
				{
					arrBmp[i] = BitmapFactory.decodeFile(sFileName);
					bInSDCard = true;
				}
				else
				{
					//try to get image from pak
					String sID = String.format("%s%d", prefix, i);
					int iRes = res.getIdentifier(sID, "drawable", context.getPackageName());
					arrBmp[i] = BitmapFactory.decodeResource(res, iRes);
					bInSDCard = false;
				}
			}	
			
			// The rate is chosen per image from where it came: folder images use the 480 px and
			// 1.5 density references of decodeBmpFromSDCard, drawable images use the 320 dp
			// reference of decodeBmp or keep their size at 1.0.
			if(bScale)
			{
				if(bInSDCard)
				{
					fRate = dm.heightPixels / 480f;
				}
				else 
				{
					fRate = dm.heightPixels / (320f * dm.density);
				}
			}
			else 
			{
				if(bInSDCard)
				{
					fRate = dm.density / 1.5f;
				}
				else 
				{
					fRate = 1.0f;
				}
			}
						
			arrBmp[i] = Bitmap.createScaledBitmap(arrBmp[i], Math.round(arrBmp[i].getWidth() * fRate),
					Math.round(arrBmp[i].getHeight() * fRate), true);
		}	
	}
	
	/**
	 * Skips null and already recycled entries; the array still holds the recycled bitmaps
	 * afterwards, so it must be refilled before they are drawn again.
	 */
	public static void recyArrBmp(Bitmap[] arrBitmap) {
		if (arrBitmap != null) {
			for (Bitmap bitmap : arrBitmap) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * Looks up a resource of the given type named prefix plus index, e.g. icon and 3 give icon3;
	 * getIdentifier returns 0 when no such resource exists.
	 */
	public static int getResIDByName(Context context, String prefix, int index, String type) {
		String sRes = String.format("%s%d", prefix, index);
		return context.getResources().getIdentifier(sRes, type, context.getPackageName());
	}
	
	/**
	 * Returns whole calendar days from sDate to today, positive for a past date and negative for a
	 * future one; the time of day is ignored because only day and year fields are compared.
	 */
	public static int getDaysBetween(String sDate) 
	{
		SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd");
	
		Date lastDate = null;
		try {
			lastDate = format.parse(sDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Calendar lastCalendar = Calendar.getInstance();
		Calendar curCalendar = Calendar.getInstance(); 
		
		lastCalendar.setTime(lastDate);
		
		int iTemp = 1;
		
		// Swaps so lastCalendar is the earlier date, and iTemp restores the sign at the end.
		if (lastCalendar.after(curCalendar)) 
		{
			Calendar tempCanlendar = lastCalendar;
			lastCalendar = curCalendar;
			curCalendar = tempCanlendar; 
			iTemp = -1;
		}
			
		int iDays = curCalendar.get(Calendar.DAY_OF_YEAR) - lastCalendar.get(Calendar.DAY_OF_YEAR);  
		int iCurYear = curCalendar.get(Calendar.YEAR);
		
		// Across years, the day-of-year difference is corrected by adding the length of every year
		// from the earlier year up to but not including the current one: day 360 of a 365-day year
		// to day 5 of the next gives 5 - 360 + 365 = 10.
		if (lastCalendar.get(Calendar.YEAR) != iCurYear) {  
			Calendar loopCalendar = (Calendar) lastCalendar.clone();  
			
			do  
			{  
				iDays += loopCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);  
				loopCalendar.add(Calendar.YEAR, 1);  
			} while (loopCalendar.get(Calendar.YEAR) != iCurYear);  
		}  
		
		return iDays * iTemp;  
	}
	
	public static String getDeviceID(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// String concatenation turns a null result into the text null, so hashCode below can
		// always be called.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		// The high 64 bits come from the Android ID hash; the low 64 bits pack the device hash
		// into the upper 32 and the SIM serial hash into the lower 32, and masking with
		// 0xffffffffL stops a negative serial hash from sign-extending over the device half. The
		// same three inputs always give the same UUID.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32)
				| (tmSerial.hashCode() & 0xffffffffL));
		String deviceId = deviceUuid.toString();

		return deviceId;
	}
	
	public static String getUserName(Context context)
	{
		// Returns the telephony device ID unchanged, the same value mixed into getDeviceID.
		TelephonyManager  tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String strSDN  = tm.getDeviceId();
		return strSDN;
	}
	
	public static String getAppKey(Context context) 
	{
		String strAppKey = null;
		
		try   
		{    
		    ApplicationInfo appInfo = context.getPackageManager()   
		            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);   
		    // Reads the appKey entry of the application's manifest meta-data; the method returns
		    // null if the package lookup fails.
		    strAppKey = appInfo.metaData.getString("appKey");   
		} 
		catch (PackageManager.NameNotFoundException e)   
		{    
		    e.printStackTrace();   
		}   
		
		return strAppKey; 
	}
	
	public static boolean checkConnected(Context context)  
	{  
	    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo info = manager.getActiveNetworkInfo();  
	    // True only when an active network exists and reports itself connected.
	    return (info != null && info.isConnected());  
	} 
}
