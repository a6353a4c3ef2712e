/*
 * Schedules one-shot, daily and weekly notification alarms through AlarmManager, each keyed by an
 * ID the caller chooses. Each alarm is a broadcast PendingIntent whose MIME type ends in the ID,
 * so alarms with different IDs stay distinct, and an alarm can be cancelled by rebuilding the same
 * intent. The set of scheduled IDs is saved as a comma-joined string in private shared
 * preferences. Every get() builds a new instance that reloads this set, so instances share state
 * only through preferences. Each setter first removes any alarm under the same ID, which keeps at
 * most one alarm per ID.
 */
package com.mirovan.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.mirovan.util.date.Datetime;

import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * ローカル通知を制御するクラス
 * AlarmManagerなどを便利にローカル通知だけ制御するメソッドです。
 */
public class LocalNotificationManager {
	/* ================================================================================================== */
//
//======================= 定義 =======================
//
	private static final String PREFERENCES_KEY = LocalNotificationManager.class.getName()+".PREFERENCES_KEY";
	private static final String IDS_KEY = "IDS_KEY";

	/* ================================================================================================== */
//
//======================= 内部クラス =======================
//
	/** 曜日の種類 */
	public enum WeekDay {
		/**
		 * convert matches strVal without regard to case; intVal numbers the days from Sunday = 1
		 * to Saturday = 7, and the -1 of NON matches no day.
		 */
		NON ("non.", -1),
		SUNDAY ("Sun.", 1),
		MONDAY ("Mon.", 2),
		TUESDAY ("Tues.", 3),
		WEDNESDAY ("Wed.", 4),
		THURSDAY ("Thurs.", 5),
		FRIDAY ("Fri.", 6),
		SATURDAY ("Sat.", 7);

		public String strVal;
		public int intVal;

		WeekDay(String strVal, int intVal) {
			this.strVal = strVal;
			this.intVal = intVal;
		}

		/** String型のWeekDayをJavaで定義されているWeekDayに変換する   */
		public static WeekDay convert(String str)
		{
			for(WeekDay wd : WeekDay.values()) {
				if(wd.strVal.toLowerCase(Locale.JAPAN).equals(str.toLowerCase(Locale.JAPAN))) {
					return wd;
				}
			}
			// Any string that matches no strVal, such as "monday", yields NON.
			return NON;
		}
	}

	/* ================================================================================================== */
//
//======================= メンバー変数 =======================
//
	/** ローカル通知タグを保存 */
	private Set<String> notificationIds = new HashSet<String>();
	/** メンバーなど */
	private Context context;
	private SharedPreferences preferences;
	private AlarmManager alarmManager;

	/* ================================================================================================== */
//
//======================= コンストラクタ =======================
//
	private LocalNotificationManager(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		// A missing key means no IDs were ever saved, so the set stays empty.
		String ids = preferences.getString(IDS_KEY, null);
		if(ids != null) {
			for(String s : ids.split(",")) {
				notificationIds.add(s);
			}
		}
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/** インスタンス取得 */
	public static LocalNotificationManager get(Context context) {
		return new LocalNotificationManager(context);
	}

	/* ================================================================================================== */
//
//======================= メソッド =======================
//
	/** ローカル通知タグを保存   */
	private void save()
	{
		// For IDs a and b this builds "a,b"; the order of a HashSet is unspecified, which does not
		// matter when the string is split again on reload.
		String ids = "";
		int count = 0;
		for(String s : notificationIds) {
			if(count > 0) {
				ids += ",";
			}
			ids += s;
			count ++;
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(IDS_KEY, ids);
		editor.commit();
	}

	/** アラームマネージャ用のPendingIntentオブジェクトを生成   */
	private PendingIntent createIntent(String id)
	{
		return createIntent(id, "", "");
	}

	/** アラームマネージャ用のPendingIntentオブジェクトを生成   */
	private PendingIntent createIntent(String id, String body, String action)
	{
		Intent intent = new Intent(NotificationDefine.ACTION_NOTIFICATION);
		intent.setType(NotificationDefine.MIME_NOTIFICATION + id);
		intent.putExtra(NotificationDefine.NOTIFICATION_BODY_KEY, body);
		intent.putExtra(NotificationDefine.NOTIFICATION_ACTION_KEY, action);
		// All IDs share request code 0, so the MIME type for each ID is what makes the intents
		// differ; FLAG_CANCEL_CURRENT drops any older PendingIntent so the new extras are used.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * 単発のローカル通知を設定
	 * ローカル通知を使うならこのメソッドを必ず使用して下さい。
	 * @param id ローカル通知ID 変更しないこと！
	 * @param body ローカル通知に表示する文字列
	 * @param action ローカル通知から起動するアクティビティに送るメッセージ
	 * @param datetime ローカル通知日時
	 */
	public void setNormal(String id, String body, String action, Date datetime)
	{
		try {
			remove(id);
			alarmManager.set(AlarmManager.RTC_WAKEUP, datetime.getTime(), createIntent(id, body, action));
			notificationIds.add(id);
			save();
		} catch (Exception e) {
			Log.e("asobismUtil", "error: ", e);
		}
	}

	/**
	 * 毎日の同じ時間に通知するローカル通知を設定
	 * ローカル通知を使うならこのメソッドを必ず使用して下さい。
	 * @param id ローカル通知ID 変更しないこと！
	 * @param body ローカル通知に表示する文字列
	 * @param action ローカル通知から起動するアクティビティに送るメッセージ
	 * @param datetime ローカル通知日時
	 */
	public void setDaily(String id, String body, String action, Date datetime)
	{
		try {
			remove(id);
			// A time that has already passed is moved one day on: 08:00 set at 10:00 first fires
			// at 08:00 tomorrow, then every 24 hours.
			if(datetime.before(new Date())) {
				datetime = Datetime.addDay(datetime, 1);
			}
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, datetime.getTime(),
									  AlarmManager.INTERVAL_DAY, createIntent(id, body, action));
			notificationIds.add(id);
			save();
		} catch (Exception e) {
			Log.e("asobismUtil", "error: ", e);
		}
	}

	/**
	 * 毎週の同じ曜日の同じ時間に通知するローカル通知を設定
	 * ローカル通知を使うならこのメソッドを必ず使用して下さい。
	 * @param id ローカル通知ID 変更しないこと！
	 * @param body ローカル通知に表示する文字列
	 * @param action ローカル通知から起動するアクティビティに送るメッセージ
	 * @param wd 曜日 WeekDay.NONを指定した場合は何も設定しません
	 * @param datetime ローカル通知日時
	 */
	public void setWeekly(String id, String body, String action, WeekDay wd, Date datetime)
	{
		try {
			// NON schedules nothing and leaves any existing alarm under this ID in place.
			if(wd != WeekDay.NON) {
				remove(id);
				if(datetime.before(new Date())) {
					datetime = Datetime.addDay(datetime, 1);
				}
				// Steps forward a day at a time until the weekday equals wd.intVal, checking at
				// most eight dates. A past Monday 09:00 with wd = WEDNESDAY moves to Tuesday, then
				// to Wednesday.
				for(int i = 0; i <= 7; i ++) {
					int dw = Datetime.getWeek(datetime);
					if(wd.intVal == dw) {
						break;
					}
					datetime = Datetime.addDay(datetime, 1);
				}
				// Repeats every seven days from that first date.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, datetime.getTime(),
										  AlarmManager.INTERVAL_DAY * 7, createIntent(id, body, action));
				notificationIds.add(id);
				save();
			}
		}
		catch (Exception e) {
			Log.e("asobismUtil", "error: ", e);
		}
	}

	/**
	 * 指定したIDのローカル通知を削除
	 * @param id ローカル通知ID
	 */
	public void remove(String id)
	{
		try {
			notificationIds.remove(id);
			removeLocal(id);
			save();
		} catch (Exception e) {
			Log.e("asobismUtil", "error: ", e);
		}
	}

	/**
	 * 登録されているローカル通知の削除
	 */
	public void removeAll()
	{
		try {
			// Cancels every saved ID, including those the constructor restored from preferences.
			for(String id : notificationIds) {
				removeLocal(id);
			}
			notificationIds.clear();
			save();
		} catch (Exception e) {
			Log.e("asobismUtil", "error: ", e);
		}
	}

	/** ローカル通知の登録の削除 */
	private void removeLocal(String id)
	{
		// The ID alone rebuilds an intent equal to the scheduled one, because extras are ignored
		// when intents are matched.
		alarmManager.cancel(createIntent(id));
	}
}
