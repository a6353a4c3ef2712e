/*
 * Constants shared by local alarms, push handling and the notification dialog. The body and action
 * keys are the extras LocalNotificationManager puts on each alarm intent, and the body key matches
 * the literal "body" that the receivers read.
 */
package com.mirovan.notification;

public class NotificationDefine {
	//共通
	/** ローカル通知機能と、プッシュ通知機能共通のローカル通知タグ   */
	public static final String NOTIFICATION_ID = "remote";

	//通知ダイアログ
	/** 通知ダイアログに表示するメッセージを渡すキー   */
	public static final String NOTIFICATION_MESSAGE_KEY ="NOTIFICATION_MESSAGE";

	//ローカル通知
	/** ローカル通知のアクションキー  */
	public static final String ACTION_NOTIFICATION ="jp.co.asobism.notification.ACTION_NOTIFICATION";
	/** ローカル通知のMIMEタイプ 末尾にローカル通知IDを付けて使用します。   */
	public static final String MIME_NOTIFICATION ="vnd.jp.co.asobism.notification/";
	/** ローカル通知用メッセージのクラスに渡す文字列を保存しているキー   */
	public static final String NOTIFICATION_BODY_KEY = "body";
	/** ローカル通知用メッセージをタップしたあとのアクションに渡す文字列を保存しているキー   */
	public static final String NOTIFICATION_ACTION_KEY = "action";
}
