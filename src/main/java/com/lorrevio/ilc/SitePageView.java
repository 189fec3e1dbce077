/*
 * Loads a server-supplied HTML page into a WebView, chosen by the "PageName" extra, and separately
 * shows a one-time notification dialog. onCreate sets up the toolbar and drawer, then, if the
 * network is up, posts {"PageName": ...} through JSONAsyncTaskSitePageContent, whose onPostExecute
 * writes the reply's "Content" into the WebView. The conference logo header is shown only for the
 * "Home" page, both online and offline. getAlertNotification starts GetNotificationMessage, which
 * fetches a notification list and calls displayAlertDialog for the first entry while the popup
 * flag in Utility is set and the entry's end date has not passed.
 */
package com.lorrevio.ilc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SitePageView extends AppCompatActivity {

    WebView wvSitePageView;
    String pagename, pageTitle;
    String htmlContent = "";
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    TextView tvPageTitle, lineSep;
    ImageView ivConfLogo;
    ProgressDialog prgDialog;
    LinearLayout rlConfLogo;
    RelativeLayout rlPageReload;
    TextView tvPageReload;
    /**
     * Set in onResume and cleared in onPause; displayAlertDialog reads it so the notification
     * dialog is only shown while this activity is in the foreground.
     */
    private boolean isResumed=false;

    @Override
    protected void onPause() {
        super.onPause();
        isResumed =false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_page_view);
        wvSitePageView = (WebView) findViewById(R.id.sitePageView);

        // To disable text selection on mobile
        disAbleTextSelection(wvSitePageView);

        toolbar = (Toolbar) findViewById(R.id.sitePageToolbar);
        Bundle extras = getIntent().getExtras();
        // The extras must exist and carry "PageName", since pagename.equals(...) is called later
        // without a null check; Splash supplies both "PageName" and "PageTitle".
        pagename = extras.getString("PageName");
        pageTitle = extras.getString("PageTitle");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ivConfLogo = (ImageView) findViewById(R.id.ivConfLogo);
        lineSep = (TextView) findViewById(R.id.lineSeperator);
        rlConfLogo = (LinearLayout) findViewById(R.id.rlConfLogo);

        rlPageReload = (RelativeLayout) findViewById(R.id.rlPageReload);
        tvPageReload = (TextView) findViewById(R.id.tvPageReload);

        // The title view is looked up inside the toolbar, because the toolbar's built-in title is
        // turned off just above.
        tvPageTitle = (TextView) toolbar.findViewById(R.id.activity_title);
        tvPageTitle.setText(pageTitle);
        tvPageTitle.setVisibility(View.VISIBLE);

        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage("Loading content, please wait..");
        // Not cancelable; the page task shows it in onPreExecute and dismisses it in
        // onPostExecute.
        prgDialog.setCancelable(false);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        //When quiz user is login get menu item visible
        if (Utility.getQuizVisible(this)) {
            Utility.visibleQuizMenuItem(navigationView);
        }

        // Drawer View
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        ActionToolbarManager actionToolbarManager = new ActionToolbarManager(getApplicationContext());
        actionToolbarManager.navigationViewActions(navigationView, drawerLayout, SitePageView.this);
        actionToolbarManager.drawerAction(drawerLayout, toolbar, this);

        //Network availability
        if (NetworkAvailability.isNetworkAvailable(getApplicationContext())) {
            tvPageReload.setVisibility(View.GONE);
            rlPageReload.setVisibility(View.GONE);
            try {
                JSONObject params = new JSONObject();
                params.put("PageName", pagename);
                JSONAsyncTaskSitePageContent jsonAsyncTask = new JSONAsyncTaskSitePageContent();
                // The second argument is ignored, since doInBackground reads only postParams[0];
                // for pagename "Home" the body is {"PageName":"Home"}.
                jsonAsyncTask.execute(params.toString(), null);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
            }
        } else {
            tvPageReload.setVisibility(View.VISIBLE);
            rlPageReload.setVisibility(View.VISIBLE);
            // Same Home-only header rule as in onPostExecute, so the header looks the same whether
            // or not the page loaded.
            if (pagename.equals("Home")) {
                ivConfLogo.setVisibility(View.VISIBLE);
                lineSep.setVisibility(View.VISIBLE);
                rlConfLogo.setVisibility(View.VISIBLE);
            } else {
                ivConfLogo.setVisibility(View.GONE);
                lineSep.setVisibility(View.GONE);
                rlConfLogo.setVisibility(View.GONE);
            }
        }

        // Runs whether or not the page request was started; it checks the network itself.
        getAlertNotification();

    }

    /**
     * msg is rendered as HTML, so tags in the server message format the text.
     */
    private void displayAlertDialog(String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_alert_adilog_notification_message, null);
        final Button btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
        TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_message);
        tv_message.setText(Html.fromHtml(msg));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the shared popup flag, so later screens skip the notification until
                // Utility.enablePopUp sets it again.
                Utility.disablePopUp(SitePageView.this);
                alertDialog.dismiss();
            }
        });
        // The dialog is built every time but shown only while resumed; otherwise the message is
        // dropped for this screen.
        if (isResumed) {
            alertDialog.show();
        }

        // Width and gravity are applied through the window after create(), making the dialog span
        // the screen width and sit centered.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(lp);


    }

    /**
     * Both the network and the popup flag must allow it; the flag is checked again in
     * onPostExecute because it may be cleared while the request runs.
     */
    private void getAlertNotification() {
        if (NetworkAvailability.isNetworkAvailable(SitePageView.this)) {
            if (Utility.displayPopUpOrNot(this)) {
                new GetNotificationMessage().execute();
            }
        }
    }


    //http call to get notification:
    class GetNotificationMessage extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * Built when the task object is created, from the same root URL string resource as the
         * page request.
         */
        String url = getResources().getString(R.string.Service_Root_URL)+"Login/GetInitialNotificationMessage";
        String strNotificationMessage = null;
        List<NotificationAlertModel> notificationlist = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SitePageView.this);
            pd.setMessage("please wait");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
        }

        /**
         * Plain GET; the result is passed through the notificationlist field, not the return
         * value, which is always null. On a non-200 status or any exception the list stays null
         * and no dialog appears.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);

                HttpResponse responseht = client.execute(httpget);
                if (responseht.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = responseht.getEntity();

                    InputStream content = entity.getContent();

                    Reader reader = new InputStreamReader(content);
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(reader).getAsJsonObject();
                    Gson gson = new Gson();
                    // The JSON is parsed into a tree first, then mapped by Gson onto
                    // NotificationResponce, whose Notifications field supplies the list.
                    NotificationResponce response = gson.fromJson(jsonObject.toString(), NotificationResponce.class);
                    notificationlist = response.Notifications;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Only the first notification in the list is ever considered.
            if (notificationlist != null && notificationlist.size() > 0) {
                NotificationAlertModel notificationAlertModel = notificationlist.get(0);
                String notification_message = notificationAlertModel.notification_msg;
                String fromDate = notificationAlertModel.fromDate;
                String toDate = notificationAlertModel.toDate;
                if (!TextUtils.isEmpty(notification_message) && !TextUtils.isEmpty(toDate)) {
                    if (Utility.displayPopUpOrNot(SitePageView.this)) {
                        // The dialog appears when toDate is at or after the current time, compared
                        // to the second; if toDate fails to parse, getDateFromString returns null
                        // and compareTwoDates returns false, so nothing is shown.
                        if (Utility.compareTwoDates(Utility.getDateFromString(toDate), Utility.getCurrentDateInServerDateFormat())) {
                            displayAlertDialog(notification_message);

                        }


                    }

                }
            }

        }

    }

    /**
     * Consuming every long press by returning true keeps the WebView from starting text selection.
     */
    private void disAbleTextSelection(WebView webView) {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
    }

    /*JSONAsyncTask-Communicating with Service and getting the response as JSON*/
    class JSONAsyncTaskSitePageContent extends AsyncTask<String, Void, JSONObject> {
        /**
         * Filled in onPreExecute on the UI thread, before doInBackground reads it.
         */
        String url = "";

        @Override
        protected void onPreExecute() {
            // Shown before the request starts and dismissed in onPostExecute on every outcome.
            prgDialog.show();
            String rootURL = getResources().getString(R.string.Service_Root_URL);
            String serviceName = getResources().getString(R.string.ServiceName_SitePageContent);
            url = rootURL + serviceName;

        }

        @Override
        protected JSONObject doInBackground(String... postParams) {
            try {
                //http post
                HttpPost httppost = new HttpPost(url);
                // The body is the JSON string built in onCreate, e.g. {"PageName":"Home"}.
                StringEntity se = new StringEntity(postParams[0]);

                //sets the post request as the resulting string
                se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(se);
                httppost.setHeader("Content-type", "application/json");

                // Making HTTP Request
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);

                final int status = response.getStatusLine().getStatusCode();

                // Only a 200 reply is parsed; any other status goes to ServiceFailureHandler and
                // the method returns null, which onPostExecute also reports with a toast.
                if (status == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    return new JSONObject(data);
                } else {
                    // doInBackground runs on a worker thread, so UI work such as toasts and the
                    // failure handler is posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new ServiceFailureHandler(getApplicationContext(), status, null, "");
                        }
                    });
                }
            } catch (IOException e) {
                // Network failures and unparsable replies both end with the same toast and a null
                // result.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            try {
                if (result != null) {
                    // The reply must contain a "ServiceStatus" object; if it is missing, the
                    // JSONException path shows a toast and the page is not loaded. The object's
                    // value itself is not used.
                    result.getJSONObject("ServiceStatus");
                    if (pagename.equals("Home")) {
                        ivConfLogo.setVisibility(View.VISIBLE);
                        lineSep.setVisibility(View.VISIBLE);
                        rlConfLogo.setVisibility(View.VISIBLE);
                    } else {
                        ivConfLogo.setVisibility(View.GONE);
                        lineSep.setVisibility(View.GONE);
                        rlConfLogo.setVisibility(View.GONE);
                    }
                    // A missing "Content" key throws JSONException; an empty value or the string
                    // "null" keeps htmlContent at its previous value, initially "", so an empty
                    // page is loaded.
                    if (!Utility.isEmpty(result.getString("Content"))) {
                        htmlContent = result.getString("Content");
                    }
                    // With a null base URL, relative links in the HTML have no base to resolve
                    // against.
                    wvSitePageView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_LONG).show();
            }
        }
    }
}
