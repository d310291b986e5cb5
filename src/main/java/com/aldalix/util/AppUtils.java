/*
 * Static helpers for an Android app: loading images through Glide, showing alert, info, menu, date
 * and progress dialogs, sizing list and grid views to their content, checking network and input,
 * mapping type names to drawables, and sending QuickBlox pushes. Most methods stand alone, but
 * static state links a few of them. loadToday fills the calendar and date fields that
 * showDatePicker reads, so it must run first. showSelectMenuDialog and showInfoDialog store their
 * dialog in a shared field before clearDialogFullscreenFlag acts on it. encryptToBytes output can
 * be passed to encodeBase64Safe, which turns bytes into Base64 text and swaps reserved URL
 * characters for codes.
 */
package com.aldalix.util;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.Activity.SplashActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.adapter.DialogSelectMenuItemAdapter;
import com.aldalix.fragment.RestaurantFragment;
import com.aldalix.fragment.ScanFragment;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.JNCryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the static fields are shared by every caller and are read and written
 * without synchronization, so the dialog and date helpers expect to be used from the UI thread.
 */
public class AppUtils {
    /**
     * Null until loadToday runs; showDatePicker's listener calls calendar.set on it, so calling
     * showDatePicker first ends in a NullPointerException when a date is picked. onDateSet changes
     * this shared instance but not the int fields below.
     */
    private static Calendar calendar;
    /**
     * Snapshot taken by loadToday, 0 before it runs; month is zero-based as Calendar.MONTH returns
     * it, which is the form DatePickerDialog expects, so no adjustment is made.
     */
    private static int year, dayOfMonth, month;
    /**
     * Shared by showSelectMenuDialog and showInfoDialog. Each call overwrites it, and
     * clearDialogFullscreenFlag acts on whatever dialog it holds at that moment; each cancel
     * button closes its own dialog.
     */
    private static Dialog dialog;
    /**
     * These are regex patterns, not plain characters, because encodeUrlSafe hands them to
     * replaceAll; metacharacters such as *, (, ), +, $, ? and [ are escaped. Each entry pairs by
     * index with urlReservedReplacements, and both arrays hold 19 entries.
     */
    private static final String urlReservedChars[] = {"!", "\\*", "'", "\\(", "\\)", ";", ":", "@", "&", "=", "\\+", "\\$", ",",
            "/", "\\?", "%", "#", "\\[", "]"};
    /**
     * Must stay index-aligned with urlReservedChars, whose length drives the loop, so a shorter
     * array here would throw ArrayIndexOutOfBoundsException. No replacement contains any reserved
     * character, so later passes never rewrite the output of earlier ones.
     */
    private static final String urlReservedReplacements[] = {"e_O21", "e_O2A", "e_O27", "e_O28", "e_O29", "e_O3B", "e_O3A", "e_O40", "e_O26", "e_O3D", "e_O2B", "e_O24", "e_O2C", "e_O2F", "e_O3F", "e_O25", "e_O23", "e_O5B", "e_O5D"};

    /**
     * The name comes from the current time in milliseconds plus ".jpg", under the app's external
     * cache directory. Only when a file of that name already exists is it deleted and recreated
     * empty. Otherwise the returned File is just a path that nothing has created on disk yet, so
     * the caller or the code writing to it must create it. Two calls in the same millisecond yield
     * the same path.
     */
    public static File createCacheImageFile(Activity activity) {
        File file = new File(activity.getApplicationContext().getExternalCacheDir() + File.separator + System.currentTimeMillis
                () + ".jpg");
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Rounds to two places using the default format locale: 3.14159f gives "3.14", 2.5f gives
     * "2.50", and a locale with a comma separator gives "2,50".
     */
    public static String formatTwoDecimals(float value) {
        return String.format("%.02f", value);
    }

    /**
     * Parses the text with the first pattern, then formats the Date with the second, both in the
     * default locale. A ParseException is printed and the method returns the empty string rather
     * than null, so callers cannot tell a failed parse from an empty result. An invalid pattern
     * makes the SimpleDateFormat constructor throw IllegalArgumentException, which is not caught.
     */
    public static String convertDateFormat(String fromFormat, String toFormat, String date) {
        String convertedDate = "";
        SimpleDateFormat fromDateFormat = new SimpleDateFormat(fromFormat, Locale.getDefault());
        SimpleDateFormat toDateFormat = new SimpleDateFormat(toFormat, Locale.getDefault());
        Date parsedDate;
        try {
            parsedDate = fromDateFormat.parse(date);
            convertedDate = toDateFormat.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    /**
     * Base64.DEFAULT output can contain '+', '/' and '=' padding, which are among the reserved
     * characters that encodeUrlSafe replaces. For example, a trailing "==" becomes "e_O3De_O3D".
     * An empty byte array, such as a failed encryptToBytes result, encodes to the empty string.
     */
    public static String encodeBase64Safe(byte[] bytes) {
        String str = android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
        return encodeUrlSafe(str);
    }

    /**
     * Captures the current date into the static fields so that the next showDatePicker call opens
     * on it. The fields are not refreshed automatically, so the picker keeps opening on that
     * captured day until loadToday runs again.
     */
    public static void loadToday() {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
    }

    /**
     * Clears FLAG_FULLSCREEN on the given dialog's window; clearDialogFullscreenFlag does the
     * same for the shared dialog field.
     */
    public static void clearFullscreenFlag(Dialog dialog) {
        WindowManager.LayoutParams winParams = dialog.getWindow().getAttributes();
        // AND with the complement clears only the fullscreen bit and leaves every other window
        // flag as it was; setAttributes is what makes the window apply the changed params.
        winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        dialog.getWindow().setAttributes(winParams);
    }

    /**
     * A null transaction is ignored rather than throwing, so callers may pass the result of a
     * lookup directly.
     */
    public static void setFadeTransition(FragmentTransaction transaction) {
        if (transaction != null) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
    }

    /**
     * Loads a drawable resource as a bitmap through Glide, which ties the request to the given
     * context's lifecycle. The overridden setResource puts the decoded bitmap straight on the
     * view.
     */
    public static void loadResourceImage(final Context context, int drawableID, final ImageView imageView) {
        Glide.with(context).load(drawableID).asBitmap().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap result) {
                imageView.setImageBitmap(result);
            }
        });
    }

    /**
     * Uses the view's window token, so the view must be attached to a window. HIDE_NOT_ALWAYS
     * leaves a keyboard that was shown with a forced request open. Any exception, such as one from
     * a null view, is printed and swallowed.
     */
    public static void hideKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens on the date stored by loadToday and caps the selectable range at the current moment,
     * so future dates cannot be chosen. The chosen date is written to tvDate as "dd MMM yyyy" with
     * Locale.US, so month abbreviations stay in English whatever the device language.
     */
    public static void showDatePicker(Context context, final TextView tvDate) {
        final SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        DatePickerDialog pd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Callbacks that arrive while the picker view is not shown are ignored, so only a
                // visible picker updates the text.
                if (view.isShown()) {
                    // Writes into the shared static calendar, so the last picked date stays in it
                    // for any other reader.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    tvDate.setText(format.format(calendar.getTime()));
                }
            }
        }, year, month, dayOfMonth);
        pd.getDatePicker().setMaxDate(new Date().getTime());
        pd.show();
    }

    /**
     * Targets SplashActivity when the stored user id is null or empty, otherwise HomeActivity. In
     * both cases it uses CLEAR_TOP, so an existing instance already in the task has the activities
     * above it removed. Any exception, including a missing notification service, is swallowed, so
     * a failure simply shows nothing.
     */
    public static void showPushNotification(Context context, String message) {
        try {
            Intent intent;
            UserSession session = new UserSession(context);
            if (TextUtils.isEmpty(session.getUserId())) {
                intent = new Intent(context, SplashActivity.class);
            } else {
                intent = new Intent(context, HomeActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT makes the pending intent usable only once, and request code 0 is
            // shared by every notification built here.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                    .FLAG_ONE_SHOT);

            Uri defaultSoundUri = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_push_notification)
                            .setContentTitle(context.getString(R.string.alert_eatoutwith_title))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The cast keeps the low 32 bits of the time, giving a different id each millisecond,
            // so later notifications are added beside earlier ones rather than replacing them.
            notificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Center-crops the downloaded bitmap to the view's bounds. setResource then wraps it in a
     * RoundedBitmapDrawable set circular, so the image is drawn as a circle.
     */
    public static void loadRoundedImage(final Context context, String url, final ImageView imageView) {
        Glide.with(context).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap result) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), result);
                drawable.setCircular(true);
                imageView.setImageDrawable(drawable);
            }
        });
    }

    /**
     * Shows a non-cancelable alert with an OK button that only dismisses it. A null or empty
     * message is replaced by the generic error string. The context is cast to Activity, so any
     * other context throws ClassCastException.
     */
    public static void showAlertDialog(Context context, String title, String alertMessage) {
        // When the message equals the logged-in-elsewhere string, ignoring case, no dialog is
        // shown at all. A null message never matches here and falls through to the generic text.
        if (!context.getString(R.string.alert_something_went_wrong_logged_in_from_else).equalsIgnoreCase(alertMessage)) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setCancelable(false);
            if (TextUtils.isEmpty(alertMessage)) {
                alertDialog.setMessage(context.getString(R.string.alert_something_went_wrong));
            } else {
                alertDialog.setMessage(alertMessage);
            }
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Showing is skipped while the activity is finishing, since its window may already be
            // going away.
            if (!((Activity) context).isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Builds a fullscreen-themed dialog, then clears its fullscreen flag so the dialog still fills
     * the window without hiding the status bar. It is not cancelable, so the cancel image is the
     * only close control this method sets. When withImage is true the adapter receives subList as
     * well; otherwise subList is not passed on.
     */
    public static void showSelectMenuDialog(Context context,
                                            String title,
                                            ArrayList<String> mainList,
                                            ArrayList<String> subList,
                                            boolean withImage) {
        dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_menu_item);
        // Must follow the assignment to dialog, since clearDialogFullscreenFlag reads the static
        // field rather than a parameter.
        clearDialogFullscreenFlag();
        dialog.setCancelable(false);
        ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.color_dialog));
        // An alpha of 245 out of 255 leaves the dialog color about 96 percent opaque, so the
        // screen behind shows through faintly.
        cd.setAlpha(245);
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.show();
        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_select_menu_item_tv_title);
        tvTitle.setText(title);
        ListView lvItems = (ListView) dialog.findViewById(R.id.dialog_select_menu_item_list_view);
        if (withImage) {
            lvItems.setAdapter(new DialogSelectMenuItemAdapter(context, mainList, subList, withImage));
        } else {
            lvItems.setAdapter(new DialogSelectMenuItemAdapter(context, mainList, withImage));
        }
        final ImageView imgCancel = (ImageView) dialog.findViewById(R.id.dialog_select_menu_item_img_cancel);
        final Dialog selectDialog = dialog;
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses this dialog, even if another has been opened since.
                selectDialog.dismiss();
            }
        });
    }

    /**
     * The work is posted to a Handler on the calling thread's Looper, so it runs after the current
     * layout pass, when getMeasuredWidth returns a real value. Each item is measured at the grid's
     * full width and the heights are summed. Horizontal spacing times (items - 1) is added, the
     * total is halved, and 60 px is added. For 4 items of 100 px with spacing 10: (400 + 30) / 2 +
     * 60 = 275. With no items, spacing 10 gives -10 / 2 + 60 = 55.
     */
    public static void resizeGridViewHeight(final GridView gridView) {
        if (gridView != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ListAdapter listAdapter = gridView.getAdapter();
                    if (listAdapter != null) {
                        int numberOfItems = listAdapter.getCount();

                        // Get total height of all items.
                        int totalItemsHeight = 0;
                        int itemWidth = gridView.getMeasuredWidth();
                        for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                            // A null convertView makes the adapter build a fresh, unattached view
                            // for each position, used only for measuring.
                            View item = listAdapter.getView(itemPos, null, gridView);
                            // An EXACTLY width with an UNSPECIFIED height makes the item report
                            // its natural height when laid out at that width.
                            item.measure(
                                    View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                            );
                            totalItemsHeight += item.getMeasuredHeight();
                        }

                        // Get total height of all item dividers.
                        int totalDividersHeight = gridView.getHorizontalSpacing() *
                                (numberOfItems - 1);

                        // Set list height.
                        ViewGroup.LayoutParams params = gridView.getLayoutParams();
                        params.height = (totalDividersHeight + totalItemsHeight) / 2 + 60;
                        gridView.setLayoutParams(params);
                        gridView.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * Same approach as resizeGridViewHeight, but the total is not halved and has no constant
     * added. Null items, and items whose measure throws, add nothing. Divider height times (items
     * - 1) is added, so 3 items of 50 px with 2 px dividers give 150 + 4 = 154. An empty adapter
     * gives minus one divider height. List padding is not included in the total.
     */
    public static void resizeListViewHeight(final ListView listView) {
        if (listView != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ListAdapter listAdapter = listView.getAdapter();
                    if (listAdapter != null) {
                        int numberOfItems = listAdapter.getCount();

                        // Get total height of all items.
                        int totalItemsHeight = 0;
                        int itemWidth = listView.getMeasuredWidth();
                        for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                            View item = listAdapter.getView(itemPos, null, listView);
                            if (item == null) {
                                continue;
                            }
                            try {
                                item.measure(
                                        View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                                );
                                totalItemsHeight += item.getMeasuredHeight();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Get total height of all item dividers.
                        int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

                        // Set list height.
                        ViewGroup.LayoutParams params = listView.getLayoutParams();
                        params.height = totalItemsHeight + totalDividersHeight;
                        listView.setLayoutParams(params);
                        listView.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * Sends a push to one QuickBlox user in the DEVELOPMENT environment. The event message is a
     * JSON string with message, dialogId and ios_sound keys. Both callbacks are empty, so the
     * caller is never told whether delivery succeeded.
     */
    public static void sendPushToUser(String dialogId, int userID, String message) {
        StringifyArrayList<Integer> usersIDs = new StringifyArrayList<Integer>();
        usersIDs.add(userID);

        QBEvent event = new QBEvent();
        event.setUserIds(usersIDs);

        event.setEnvironment(QBEnvironment.DEVELOPMENT);
        event.setNotificationType(QBNotificationType.PUSH);

        // On Android, JSONObject.put with a null value removes the key, so a null dialogId yields
        // JSON with only message and ios_sound; the keys are non-null literals, so the catch is
        // not reached by them.
        JSONObject json = new JSONObject();
        try {
            json.put("message", message);
            json.put("dialogId", dialogId);
            json.put("ios_sound", "default");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        event.setMessage(json.toString());

        // performAsync returns at once and runs the request in the background.
        QBPushNotifications.createEvent(event).performAsync(new QBEntityCallback<QBEvent>() {
            @Override
            public void onSuccess(QBEvent qbEvent, Bundle bundle) {
            }

            @Override
            public void onError(QBResponseException qbResponseException) {

            }
        });
    }

    /**
     * Returns true only when the mobile or Wi-Fi network reports connected or connecting, and
     * those states are read only if at least one of the two is available. A null context, a
     * missing ConnectivityManager or any other transport type gives false. For example, Wi-Fi
     * available and connecting with no mobile info gives true.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        if (context != null) {
            boolean isWifiAvailable = false;
            boolean isMobileAvailable = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean isMobileNetworkPresent = false;
                if (mobileNetworkInfo != null) {
                    isMobileNetworkPresent = mobileNetworkInfo.isAvailable();
                }
                // The empty branch leaves both flags false when neither transport is available,
                // which makes the later check report offline.
                if (!(wifiNetworkInfo != null && wifiNetworkInfo.isAvailable()) && !isMobileNetworkPresent) {
                } else {
                    if (mobileNetworkInfo != null) {
                        isMobileAvailable = mobileNetworkInfo.isConnectedOrConnecting();
                    }
                    if (wifiNetworkInfo != null) {
                        isWifiAvailable = wifiNetworkInfo.isConnectedOrConnecting();
                    }
                }
                if (!isWifiAvailable && !isMobileAvailable) {
                    // We are offline!
                } else {
                    // Else we are online!
                    isAvailable = true;
                }
            }
        }
        return isAvailable;
    }

    /**
     * Null or empty input returns false before the platform EMAIL_ADDRESS pattern is tried, and
     * matches() requires the whole string to fit the pattern.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Same dialog setup as showSelectMenuDialog, with a message text instead of a list. It
     * replaces whatever the shared dialog field held. Its cancel image dismisses this particular
     * dialog through the captured local copy.
     */
    public static void showInfoDialog(Context context, String message) {
        dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        clearDialogFullscreenFlag();
        dialog.setCancelable(false);
        ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.color_dialog));
        cd.setAlpha(245);
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.show();
        TextView tvMessage = (TextView) dialog.findViewById(R.id.dialog_info_tv_message);
        tvMessage.setText(message);
        final ImageView imgCancel = (ImageView) dialog.findViewById(R.id.dialog_info_img_cancel);
        final Dialog infoDialog = dialog;
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });

    }

    /**
     * Same as loadResourceImage but loads from a URL string, with no cropping or rounding.
     */
    public static void loadImage(Context context, String url, final ImageView imageView) {
        Glide.with(context).load(url).asBitmap().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap result) {
                imageView.setImageBitmap(result);
            }
        });
    }

    /**
     * Same filtering and defaults as showAlertDialog, but OK also pops the top entry of the
     * activity's framework FragmentManager back stack. popBackStack is asynchronous and does
     * nothing when the stack is empty.
     */
    public static void showAlertAndPopBack(final Context context, String title, String alertMessage) {
        if (!context.getString(R.string.alert_something_went_wrong_logged_in_from_else).equalsIgnoreCase(alertMessage)) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setCancelable(false);
            if (TextUtils.isEmpty(alertMessage)) {
                alertDialog.setMessage(context.getString(R.string.alert_something_went_wrong));
            } else {
                alertDialog.setMessage(alertMessage);
            }
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((Activity) context).getFragmentManager().popBackStack();
                }
            });
            if (!((Activity) context).isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Ordering is allowed in three cases. Room service is enabled, the service type is "Room" and
     * the check-in id is "0". Bar service is enabled, the type is "Bar" and the id is "0". Or the
     * id is non-empty, not "0", and dine-in is enabled. For example, id "0" with type "Bar" and
     * bar service on gives true; id "12" with dine-in off gives false. getScannedRestaurant() is
     * dereferenced, so a restaurant must already be stored on the application.
     */
    public static boolean isOrderingEnabled(Context context) {
        AldaLixApplication application = (AldaLixApplication) context.getApplicationContext();
        UserSession session = new UserSession(context);
        return (application.getScannedRestaurant().isRoomServiceEnabled() && application.getScannedRestaurant().getServiceType().equalsIgnoreCase("Room") && session.getCheckInId()
                .equalsIgnoreCase("0"))
                ||
                (application.getScannedRestaurant().isBarServiceEnabled() && application.getScannedRestaurant().getServiceType().equalsIgnoreCase("Bar") && session.getCheckInId()
                        .equalsIgnoreCase("0"))
                ||
                (!TextUtils.isEmpty(session.getCheckInId()) && !session.getCheckInId()
                        .equalsIgnoreCase("0") && application.getScannedRestaurant().isDineInEnabled());
    }

    /**
     * Requires one digit, one lowercase and one uppercase letter anywhere in the string, and
     * matches() requires the whole length to be 6 to 20 characters. Six characters with one of
     * each passes; 21 characters fails whatever they contain. A null password throws
     * NullPointerException.
     */
    public static boolean isStrongPassword(String password) {
        Pattern pattern = Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{6,20})");
        return pattern.matcher(password).matches();
    }

    /**
     * The match ignores case. Any unlisted type returns 0, which is not a valid resource id, so
     * callers setting it as an image get nothing or an error. The keys match getRedIconRes, so new
     * types need adding to both methods.
     */
    public static int getWhiteIconRes(String type) {
        int resID = 0;
        if (type.equalsIgnoreCase("deal")) {
            resID = R.drawable.img_deal_icon_w;
        } else if (type.equalsIgnoreCase("offer")) {
            resID = R.drawable.img_offer_icon_w;
        } else if (type.equalsIgnoreCase("tip")) {
            resID = R.drawable.img_tip_icon_w;
        } else if (type.equalsIgnoreCase("updates")) {
            resID = R.drawable.img_update_icon_w;
        } else if (type.equalsIgnoreCase("events")) {
            resID = R.drawable.img_event_icon_w;
        } else if (type.equalsIgnoreCase("specials")) {
            resID = R.drawable.img_specials_icon_w;
        } else if (type.equalsIgnoreCase("freebies")) {
            resID = R.drawable.img_freebies_icon_w;
        } else if (type.equalsIgnoreCase("happy hours")) {
            resID = R.drawable.img_happy_hour_icon_w;
        }
        return resID;
    }

    /**
     * The context is cast to HomeActivity, so other activities throw ClassCastException.
     * setContentView runs after show and swaps in the custom indicator layout, and the flip
     * animator then runs on its image. The dialog is returned even when it was not shown because
     * the activity is finishing, so callers may dismiss it safely either way.
     */
    public static ProgressDialog showProgressDialog(final Context context) {
        ProgressDialog pd = new ProgressDialog(context, R.style.Theme_AlertDialog);
        if (!((HomeActivity) context).isFinishing()) {
            pd.show();
            pd.setCancelable(false);
            pd.setContentView(R.layout.progress_indicator);
            ImageView ivIndicator = (ImageView) pd.findViewById(R.id.progress_indicator_iv);
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.flip_horizontal_progressbar);
            set.setTarget(ivIndicator);
            set.start();
        }
        return pd;
    }

    public static void openUrl(Context context, String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Same filtering and defaults as showAlertDialog. OK clears the HomeActivity cart, then pops
     * back to and including the ScanFragment entry if that fragment is found, or else switches to
     * the scan tab. It looks up the fragment by tag and pops the back stack by entry name using
     * the same simple class name string, so the fragment must be added under that string for both.
     */
    public static void showAlertAndGoHome(final Context context, String title, String alertMessage) {
        if (!context.getString(R.string.alert_something_went_wrong_logged_in_from_else).equalsIgnoreCase(alertMessage)) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setCancelable(false);
            if (TextUtils.isEmpty(alertMessage)) {
                alertDialog.setMessage(context.getString(R.string.alert_something_went_wrong));
            } else {
                alertDialog.setMessage(alertMessage);
            }
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((HomeActivity) context).clearCart();
                    if (((Activity) context).getFragmentManager().findFragmentByTag(ScanFragment.class.getSimpleName()) != null) {
                        ((Activity) context).getFragmentManager().
                                popBackStack(ScanFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        ((HomeActivity) context).showScanTab();
                    }
                }
            });
            if (!((Activity) context).isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Card names are matched ignoring case. "NoCardIcon" selects the default card image, and any
     * other unlisted name returns 0, which is not a resource id.
     */
    public static int getCardIconRes(String cardTypeName) {
        int resID = 0;
        if (cardTypeName.equalsIgnoreCase("American Express")) {
            resID = R.drawable.img_card_american_exp;
        } else if (cardTypeName.equalsIgnoreCase("Diners Club")) {
            resID = R.drawable.img_card_diners;
        } else if (cardTypeName.equalsIgnoreCase("Discover")) {
            resID = R.drawable.img_card_discover;
        } else if (cardTypeName.equalsIgnoreCase("JCB")) {
            resID = R.drawable.img_card_jcb;
        } else if (cardTypeName.equalsIgnoreCase("MasterCard")) {
            resID = R.drawable.img_card_master;
        } else if (cardTypeName.equalsIgnoreCase("Visa")) {
            resID = R.drawable.img_card_visa;
        } else if (cardTypeName.equalsIgnoreCase("NoCardIcon")) {
            resID = R.drawable.img_default_card;
        }
        return resID;
    }

    /**
     * Returns the telephony device id, or "0" when there is no TelephonyManager, the id is null,
     * or the call throws, such as a SecurityException when phone-state permission is missing.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String deviceId = telephonyManager.getDeviceId();
                if (deviceId != null) {
                    return deviceId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Reads the static dialog field, so it may only run after that field has been assigned; a null
     * field throws NullPointerException.
     */
    private static void clearDialogFullscreenFlag() {
        WindowManager.LayoutParams winParams = dialog.getWindow().getAttributes();
        winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        dialog.getWindow().setAttributes(winParams);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed. The number is appended to "tel:" as given.
     */
    public static void dialPhone(Context context, String number) {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + number));
        context.startActivity(dialIntent);
    }

    /**
     * Clears the cart at once, before the alert appears, and has no logged-in-elsewhere filter. On
     * OK, a takeout restaurant with an active check-in id goes to navigateHome. Takeout without a
     * check-in pops back to and including the RestaurantFragment entry. Any other restaurant type
     * goes to navigateHome.
     */
    public static void showErrorAndCheckout(final Context context, String title, String alertMessage) {
        ((HomeActivity) context).clearCart();
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setCancelable(false);
        if (TextUtils.isEmpty(alertMessage)) {
            alertDialog.setMessage(context.getString(R.string.alert_something_went_wrong));
        } else {
            alertDialog.setMessage(alertMessage);
        }
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                UserSession session = new UserSession(context);
                AldaLixApplication application = (AldaLixApplication) context.getApplicationContext();
                // The restaurant type is compared with the takeout resource string, ignoring case,
                // so only that one value takes the takeout branch.
                if (application.getRestaurantType().equalsIgnoreCase(context.getString(R.string.restaurant_type_takeout))) {
                    if (!TextUtils.isEmpty(session.getCheckInId()) && !session.getCheckInId().equalsIgnoreCase("0")) {
                        navigateHome(context);
                    } else {
                        ((HomeActivity) context).getFragmentManager().
                                popBackStack(RestaurantFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                } else {
                    navigateHome(context);
                }
            }
        });
        if (!((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Red counterpart of getWhiteIconRes with the same case-insensitive keys, returning 0 for any
     * unlisted type.
     */
    public static int getRedIconRes(String type) {
        int resID = 0;
        if (type.equalsIgnoreCase("deal")) {
            resID = R.drawable.img_deal_icon_red;
        } else if (type.equalsIgnoreCase("offer")) {
            resID = R.drawable.img_offer_icon_red;
        } else if (type.equalsIgnoreCase("tip")) {
            resID = R.drawable.img_tip_icon_red;
        } else if (type.equalsIgnoreCase("updates")) {
            resID = R.drawable.img_update_icon_red;
        } else if (type.equalsIgnoreCase("events")) {
            resID = R.drawable.img_event_icon_red;
        } else if (type.equalsIgnoreCase("specials")) {
            resID = R.drawable.img_specials_icon_red;
        } else if (type.equalsIgnoreCase("freebies")) {
            resID = R.drawable.img_freebies_icon_red;
        } else if (type.equalsIgnoreCase("happy hours")) {
            resID = R.drawable.img_happy_hour_icon_red;
        }
        return resID;
    }

    /**
     * The message/rfc822 type narrows the chooser to apps that handle email. The recipient and
     * subject come from string resources, the body is empty, and the chooser title is a fixed
     * English string.
     */
    public static void sendEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.eat_out_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.new_app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.setType("message/rfc822");
        context.startActivity(Intent.createChooser(intent, "Select Email Client"));
    }

    /**
     * Parses with Float.valueOf and compares to zero, so "0", "0.00" and "-0" all return true.
     * Non-numeric text throws NumberFormatException and null throws NullPointerException.
     */
    public static boolean isZeroValue(String value) {
        return Float.valueOf(value) == 0;
    }

    /**
     * If no ScanFragment is found by its tag, it switches HomeActivity to the scan tab. Otherwise
     * it pops the back stack through the entry named after that fragment. The context must be a
     * HomeActivity.
     */
    private static void navigateHome(Context context) {
        if (((HomeActivity) context).getFragmentManager().findFragmentByTag(ScanFragment.class.getSimpleName()) == null) {
            ((HomeActivity) context).showScanTab();
        } else {
            ((HomeActivity) context).getFragmentManager().
                    popBackStack(ScanFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Encrypts the text's bytes in the platform default charset with JNCryptor's AES-256 password
     * mode, using the fixed password literal below. That format adds random salts and an IV, so
     * the same text gives different bytes on each call. A CryptorException is printed and an empty
     * array returned, and that array encodes to "" in encodeBase64Safe.
     */
    public static byte[] encryptToBytes(String text) {
        JNCryptor cryptor = new AES256JNCryptor();

        byte[] input = text.getBytes();
        try {
            return cryptor.encryptData(input, "ENCRYPTION_PASSWORD_PLACEHOLDER".toCharArray());
        } catch (CryptorException e) {
            e.printStackTrace();
        }
        return new byte[]{};
    }

    // Replaces reserved URL characters with their placeholder codes.
    private static String encodeUrlSafe(String plainText) {
        // Each pair is applied in index order over the whole string, and replaceAll compiles its
        // pattern on every call.
        for (int i = 0; i < urlReservedChars.length; i++) {
            plainText = plainText.replaceAll(urlReservedChars[i], urlReservedReplacements[i]);
        }
        return plainText;
    }
}
