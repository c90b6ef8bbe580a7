/*
 * Bridges a Unity game to Android services through static methods that act on
 * UnityPlayer.currentActivity, plus an activity subclass that handles permission results.
 * Notifications are either posted at once or scheduled as an alarm whose broadcast carries a
 * notification built by getNotification, and cancelNotification finds that alarm again by the same
 * id. Permission requests tagged with permissionRequestCode return through
 * onRequestPermissionsResult, which reports the outcome to the game by name through
 * SendGameMessage. The remaining helpers read battery state, show toasts or dialogs, and return
 * storage paths.
 */
package elvotro.tinylib;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class Plugin extends UnityPlayerActivity {

    /**
     * Request code shared by RequestPermission, ShowPermissionExplanation and the switch in
     * onRequestPermissionsResult; results with any other code are ignored there.
     */
    private final static int permissionRequestCode = 808;
    public static String logTag = "TinyPlugin-Java";

    /**
     * The delay is in milliseconds on the elapsed-realtime clock, so 60000 fires about a minute
     * later even if the wall clock changes. The id serves as both the PendingIntent request code
     * and the notification id, so scheduling the same id again replaces the earlier pending alarm.
     */
    public static void scheduleNotification(int id,long delay,String title,String content,boolean vibrate,boolean lights,boolean sound,String largeImage,String smallImage) {
        // The public signature takes largeImage before smallImage, but getNotification takes
        // smallImage first, so the arguments are swapped here on purpose.
        Notification notification = getNotification(title,content,vibrate,lights,sound,smallImage,largeImage);

        Intent notificationIntent = new Intent(UnityPlayer.currentActivity, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // The wakeup alarm type lets the broadcast fire while the device sleeps.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    public static void cancelNotification(int id){
        AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // The intent must name the same component as in scheduleNotification and use the same id,
        // because PendingIntent matching ignores extras; only then does am.cancel find the
        // scheduled alarm.
        Intent intent = new Intent(UnityPlayer.currentActivity, NotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity,id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes the notification if the alarm has already fired and posted it.
        notificationManager.cancel(id);
    }

    public static void clearAll(){
        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes posted notifications only; alarms set by scheduleNotification stay pending and
        // can still post later.
        notificationManager.cancelAll();
    }

    public static void showAlert(String title, String content, String iconImage,String yesBtn,String noBtn, final Runnable onClickYes, final Runnable onClickNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(title);
        builder.setMessage(content);
        if (iconImage!=null && iconImage.length() > 0) {
            Resources resources = UnityPlayer.currentActivity.getResources();
            // getIdentifier looks up a drawable by its resource name in the app's package and
            // yields 0 when none exists.
            final int imageId = resources.getIdentifier(iconImage, "drawable", UnityPlayer.currentActivity.getPackageName());
            builder.setIcon(imageId);
        }
        builder.setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both runnables are run without a null check, so callers must pass non-null ones.
                onClickYes.run();
            }
        });
        builder.setNegativeButton(noBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onClickNo.run();
            }
        });
        builder.show();
    }

    public static void scheduleNotificationNow(int id,String title,String content,boolean vibrate,boolean lights,boolean sound,String largeImage,String smallImage) {

        Notification notification = getNotification(title,content,vibrate,lights,sound,smallImage,largeImage);

        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * Builds the notification shared by the immediate and the scheduled paths.
     */
    private static Notification getNotification(String title,String content,boolean vibrate,boolean lights,boolean sound,String smallImage,String largeImage){
        Notification.Builder builder = new Notification.Builder(UnityPlayer.currentActivity);
        builder.setContentTitle(title);
        builder.setContentText(content);

        // The first element of the pattern is the wait before vibrating: wait one second, then
        // vibrate one second.
        if(vibrate)
            builder.setVibrate(new long[]{1000,1000});

        // Green LED, on 3000 ms and off 3000 ms.
        if(lights)
            builder.setLights(Color.GREEN,3000,3000);

        if(sound)
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // The notification is removed when the user taps it.
        builder.setAutoCancel(true);

        Resources resources = UnityPlayer.currentActivity.getResources();
        // smallImage is looked up without a check, unlike largeImage, and a small icon is always
        // set on the builder.
        final int smallImageId = resources.getIdentifier(smallImage, "drawable", UnityPlayer.currentActivity.getPackageName());
        builder.setSmallIcon(smallImageId);

        if (largeImage!=null && largeImage.length() > 0) {
            final int largeImageId = resources.getIdentifier(largeImage, "drawable", UnityPlayer.currentActivity.getPackageName());
            builder.setLargeIcon(BitmapFactory.decodeResource(resources,largeImageId));
        }

        Intent notificationIntent = new Intent(UnityPlayer.currentActivity, UnityPlayerActivity.class); //destination
        // Every notification gets a PendingIntent with request code 0 that opens
        // UnityPlayerActivity when tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(UnityPlayer.currentActivity, 0, notificationIntent, 0);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    public static void ShowToast(String text,int aLongOrAShort){
        // aLongOrAShort is passed straight to Toast as its duration, so Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG are the expected values.
        Toast.makeText(UnityPlayer.currentActivity,text,aLongOrAShort).show();
    }

    public static float GetBatteryPercent(){
        Intent batteryStatus = GetBatteryStatusIntent();
        int lvl = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);
        int scl = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE,-1);
        // Dividing level by scale gives a fraction, not a percentage: level 45 over scale 100
        // returns 0.45.
        return (float) lvl / scl; // percent 0->1
    }

    public static boolean IsBatteryCharging(){
        Intent batteryStatus = GetBatteryStatusIntent();
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery also counts as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
    }

    private static Intent GetBatteryStatusIntent(){
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for this sticky broadcast returns the last battery intent
        // without keeping any registration.
        return UnityPlayer.currentActivity.registerReceiver(null, iFilter);
    }


    public static String GetInternalPath(){
        // An empty string is returned if the lookup throws.
        String path = "";
        try {
            File file = UnityPlayer.currentActivity.getFilesDir();
            path = file.getAbsolutePath();
        }catch (Exception e){
            Log.i(logTag," Get Internal Path Fail" + e.toString());
        }
        return path;
    }

    public static String GetExternalPath(){
        String path = "";

        try {

            String state = Environment.getExternalStorageState();
            // A read-only mount is accepted as well, so the returned path may not be writable.
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                path = externalStorageDirectory.getAbsolutePath();
                if(path.length() > 0){
                    // Builds the app's external files directory by hand, for example the storage
                    // root plus "/Android/data/<package>/files/". Unlike GetInternalPath, this
                    // result ends with a slash.
                    path += "/Android/data/"+UnityPlayer.currentActivity.getPackageName() + "/files/";
                }
            }
        }catch (Exception e){
            Log.i(logTag," Get External Path Fail" + e.toString());
        }
        return path;
    }

    /*
        Android Permission Stuff---------------------------------------------------------------------------------------------------
     */

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(logTag, "[RequestPermission] == " + permissions);

        switch (requestCode) {
            case permissionRequestCode:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    return;
                }
                // Only the first permission is checked, which matches RequestPermission asking for
                // one at a time.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SendGameMessage("OnPermissionAllow");
                } else {
                    // After a denial, a false rationale flag means the system will not prompt
                    // again, so the game gets a distinct message for that case.
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (showRationale){
                        SendGameMessage("OnPermissionDeny");
                    }else{
                        SendGameMessage("OnPermissionDenyAndNeverAskAgain");
                    }
                }
                return;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void RequestPermission(final String permissionStr, String permissionNeededTitle, String permissionNeededReason){

        // When the permission is already held, nothing is requested and no message is sent to the
        // game.
        if(!HasPermission(permissionStr)){

            boolean bShouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity,permissionStr);
            Log.d(logTag,"[ShouldShowRationale] == "+bShouldShowRationale);

            // If the user has denied the permission before, the explanation dialog is shown first
            // and the real request waits for its OK button.
            if(bShouldShowRationale){
                ShowPermissionExplanation(permissionNeededTitle,permissionNeededReason,permissionStr,permissionRequestCode);
            }else{
                Log.d(logTag,"[RequestPermission] == "+permissionStr);
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{permissionStr}, permissionRequestCode);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    static void ShowPermissionExplanation(String permissionNeededTitle,String permissionNeededReason,final String permissionStr,final int permissionRequestCode){
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(permissionNeededTitle)
                .setMessage(permissionNeededReason)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d(logTag,"[RequestPermission] == "+permissionStr);
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,new String[] {permissionStr},permissionRequestCode);

                    }
                });
        builder.create().show();
    }

    public static boolean HasPermission(final String permissionStr){

        boolean bHasPermission = true;
        // Below API 23, permissions are granted at install time, so the method returns true
        // without asking.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            Log.d(logTag,"[HasPermission] android.os.Build.VERSION.SDK_INT < 23 == "+android.os.Build.VERSION.SDK_INT);
        }else{
            bHasPermission = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, permissionStr) == PackageManager.PERMISSION_GRANTED;
            Log.d(logTag,"[HasPermission] "+permissionStr +" == "+bHasPermission + " Current Android OS SDK Version: " + android.os.Build.VERSION.SDK_INT);
        }

        return bHasPermission;
    }

    private void SendGameMessage(String onPermissionStr){
        Log.d(logTag,"[SendGameMessage] == "+onPermissionStr);
        // Unity delivers the string to the method TinyPluginMessage on a GameObject named exactly
        // GAME_DO_NOT_CHANGE, so renaming that object in the scene breaks permission callbacks.
        UnityPlayer.UnitySendMessage( "GAME_DO_NOT_CHANGE", "TinyPluginMessage", onPermissionStr);
    }

    /*
        End Android Permission Stuff---------------------------------------------------------------------------------------------------
     */

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The lifecycle overrides only log, and each calls super first.
        Log.d(logTag, "The onCreate() event");
    }
    @Override protected void onStart() {
        super.onStart();
        Log.d(logTag, "The onStart() event");
    }
    @Override protected void onResume() {
        super.onResume();
        Log.d(logTag, "The onResume() event");
    }
    @Override protected void onPause() {
        super.onPause();
        Log.d(logTag, "The onPause() event");
    }
    @Override protected void onStop() {
        super.onStop();
        Log.d(logTag, "The onStop() event");
    }
    @Override public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "The onDestroy() event");
    }

}
