/*
 * Shows one quiz question at a time from a web service and posts the chosen option back. onCreate
 * sets up the toolbar, drawer and views, then starts GetQuestion if the device is online.
 * GetQuestion fetches the current question for the stored user id, parses it through getPanel into
 * panalModel, and either fills the question views or switches to a refresh, panel-complete or
 * quiz-complete screen. The radio group writes the choice into mAnswer. Submit sends the user id,
 * the ids from panalModel and mAnswer through SubmitAnswerAsyncTask, whose reply picks the next
 * screen. Each visible* method sets every state layout, so only one state shows at a time.
 */
package com.lorrevio.ilc;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends AppCompatActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private TextView tvPageTitle;
    private TextView tv_question_no, tv_question;
    private Button btn_submit;
    /**
     * Null means no option is chosen. The radio listener sets it to "Option1" through "Option4",
     * GetQuestion clears it when it starts, and submit sends it as SelectedOption.
     */
    private String mAnswer=null;
    private TextView tv_refresh;
    private RadioGroup rb_answers;
    private RadioButton rb_optOne,rb_optTwo,rb_optThree,rb_optFour;
    private ImageView iv_check_mark,iv_refresh_icon,iv_refresh_icon2;
    private LinearLayout ll_refreshBtnView,ll_panelNQuizCompletedView,ll_next;
    private TextView tv_qz_cmpltd_msg;
    private RelativeLayout rlPageReload;
    private ScrollView scrollView;
    private FrameLayout ll_questinsListView;
    private LinearLayout ll_contentLayout;
    private LinearLayout ll_empty_view;
    private LinearLayout ll_nextAndSubmitBtn;
    /**
     * Holds the question last parsed by getPanel. Submit reads PanelID and QuestionID from it, so
     * it must hold the question currently on screen.
     */
    private PanalModel panalModel=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        initToolBarNavDrawer();
        initViews();
        if (NetworkAvailability.isNetworkAvailable(QuizActivity.this)) {
            hideNetworkMsg();
            new GetQuestion().execute();
        } else {
            visibleNetworkMsg();
        }
    }

    private void hideNetworkMsg() {
        rlPageReload.setVisibility(View.GONE);
    }
    private void visibleNetworkMsg() {
        rlPageReload.setVisibility(View.VISIBLE);
    }
    /**
     * Binds every widget field and attaches the listeners. It must run before any visible* method
     * or task callback, since those touch these fields directly.
     */
    private void initViews() {
        rlPageReload =(RelativeLayout)findViewById(R.id.rlPageReload);
        tv_qz_cmpltd_msg=(TextView)findViewById(R.id.tv_qz_cmpltd_msg);
        ll_nextAndSubmitBtn =(LinearLayout)findViewById(R.id.ll_nextAndSubmitBtn);
        ll_next=(LinearLayout)findViewById(R.id.ll_next);
        scrollView=(ScrollView)findViewById(R.id.scrollView);
        tv_refresh=(TextView)findViewById(R.id.tv_refresh);
        ll_refreshBtnView=(LinearLayout)findViewById(R.id.ll_refresh_layout);
        ll_panelNQuizCompletedView=(LinearLayout)findViewById(R.id.ll_completed);
        ll_empty_view=(LinearLayout)findViewById(R.id.ll_empty_view) ;
        ll_questinsListView=(FrameLayout)findViewById(R.id.ll_questins_list);
        btn_submit=(Button)findViewById(R.id.btn_submit);
        tv_question_no=(TextView)findViewById(R.id.tv_question_no);
        tv_question=(TextView)findViewById(R.id.tv_question);
        rb_answers=(RadioGroup)findViewById(R.id.rb_answers);
        ll_contentLayout=(LinearLayout)findViewById(R.id.ll_contentLayout);
        iv_refresh_icon=(ImageView)findViewById(R.id.iv_refresh_icon);
        iv_refresh_icon2=(ImageView)findViewById(R.id.iv_refresh_icon2);
        iv_check_mark=(ImageView)findViewById(R.id.iv_check_mark);
        rb_optOne=(RadioButton)findViewById(R.id.rb_optOne);
        rb_optTwo=(RadioButton)findViewById(R.id.rb_optTwo);
        rb_optThree=(RadioButton)findViewById(R.id.rb_optThree);
        rb_optFour=(RadioButton)findViewById(R.id.rb_optFour);
        // Maps the checked button id to the answer key the service expects. Any other id leaves
        // mAnswer unchanged, including the -1 that RadioGroup reports when clearCheck runs in
        // visibleQuestion.
        rb_answers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch(i){
                    case R.id.rb_optOne:
                        mAnswer="Option1";
                        break;
                    case R.id.rb_optTwo:
                        mAnswer="Option2";
                        break;
                    case R.id.rb_optThree:
                        mAnswer="Option3";
                        break;
                    case R.id.rb_optFour:
                        mAnswer="Option4";
                        break;
                    default:
                        break;
                }
            }
        });
        // The activity is the click listener for these views, and onClick dispatches on the view
        // id.
        tv_refresh.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        iv_refresh_icon.setOnClickListener(this);
        iv_refresh_icon2.setOnClickListener(this);
    }

    /**
     * The title starts empty until a loaded question supplies a panel name. The quiz menu item is
     * shown only when Utility.getQuizVisible is true, and the drawer and navigation actions are
     * passed to ActionToolbarManager.
     */
    private void initToolBarNavDrawer() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvPageTitle = (TextView)toolbar.findViewById(R.id.activity_title);
        tvPageTitle.setText("");
        tvPageTitle.setVisibility(View.VISIBLE);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        if(Utility.getQuizVisible(this)){
            Utility.visibleQuizMenuItem(navigationView);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        ActionToolbarManager actionToolbarManager = new ActionToolbarManager(getApplicationContext());
        actionToolbarManager.navigationViewActions(navigationView, drawerLayout,this);
        actionToolbarManager.drawerAction(drawerLayout,toolbar,this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_submit:
                // Either check alone shows the validation toast: nothing checked in the group, or
                // no answer key recorded since the last load.
                if(rb_answers.getCheckedRadioButtonId()==-1 || mAnswer==null || mAnswer.length()<=0){
                    Toast.makeText(QuizActivity.this, getResources().getString(R.string.mAnswerQustnValidation), Toast.LENGTH_SHORT).show();
                }else{
                    if (NetworkAvailability.isNetworkAvailable(QuizActivity.this)) {
                        try {
                            // Builds a request body such as
                            // {"UserId":…,"PanelID":3,"QuestionID":17,"SelectedOption":"Option2"}.
                            // PanelID and QuestionID come from panalModel, so a question must have
                            // been loaded.
                            JSONObject jsonObject=new JSONObject();
                            jsonObject.put("UserId", Utility.getUserId(QuizActivity.this));
                            jsonObject.put("PanelID", panalModel.getPanelID());
                            jsonObject.put("QuestionID", panalModel.getQuestionID());
                            jsonObject.put("SelectedOption", mAnswer);
                            new SubmitAnswerAsyncTask().execute(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.tv_refresh:
            case R.id.iv_refresh_icon:
                if (NetworkAvailability.isNetworkAvailable(QuizActivity.this)) {
                    new GetQuestion().execute();
                }
                break;
            case R.id.iv_refresh_icon2:
                if (NetworkAvailability.isNetworkAvailable(QuizActivity.this)) {
                    new GetQuestion().execute();
                }
                break;
        }
    }

    /**
     * Posts the answer JSON to Questions/SubmitAnswer. doInBackground returns the parsed body only
     * on HTTP 200, otherwise null. onPostExecute reads the result's svcMessage object and the
     * completion flags to choose the next screen.
     */
    class SubmitAnswerAsyncTask extends AsyncTask<String, Void, JSONObject> {
        String url="";
        ProgressDialog progressDialog=null;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks further taps until onPostExecute
            // dismisses it.
            progressDialog=new ProgressDialog(QuizActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.mprgSubmitAnswr));
            progressDialog.show();
            // The URL is built here on the UI thread, before doInBackground reads the field.
            url = getResources().getString(R.string.Service_Root_URL) + "Questions/SubmitAnswer";
        }

        @Override
        protected JSONObject doInBackground(String... postParams) {
            try {
                HttpPost httppost = new HttpPost(url);
                // postParams[0] is the JSON string built in onClick. It is labelled
                // application/json both as the entity's content encoding and as the request
                // Content-type header.
                StringEntity se = new StringEntity(postParams[0]);
                se.setContentEncoding(new BasicHeader("Content-Type","application/json"));
                httppost.setEntity(se);
                httppost.setHeader("Content-type", "application/json");
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);
                // Only status 200 counts as success. For any other status, for example 404,
                // ServiceFailureHandler shows its toast on the UI thread and execution falls
                // through to return null.
                final int status = response.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    JSONObject object=new JSONObject(EntityUtils.toString(entity));
                    return object;
                } else {
                    // The toast is posted to the UI thread because doInBackground runs on a worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new ServiceFailureHandler(getApplicationContext(), status, null, "");
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                if (result != null) {
                    boolean IsTimeUp=result.optBoolean("IsTimeUp");
                    boolean isFinalQstion=result.optBoolean("IsFinalQuestion");
                    boolean isLastPanal=result.optBoolean("IsFinalPanel");
                    if (result.getJSONObject("svcMessage").getString("StatusCode").equals("1")) {
                        if(isFinalQstion && !isLastPanal)
                        {
                            visiblePanelComplete(result.getJSONObject("svcMessage").getString("SuccessMessage"),true);
                        }
                        else if(isFinalQstion && isLastPanal) {
                            visibleQuizComplete(result.getJSONObject("svcMessage").getString("SuccessMessage"),true);
                        }
                        else
                        {
                            visibleRefresh();
                            Utility.showToastShort(QuizActivity.this,result.getJSONObject("svcMessage").getString("SuccessMessage"));
                        }
                    }else if (result.getJSONObject("svcMessage").getString("StatusCode").equals("0")){
                        if(IsTimeUp)
                        {
                            visibleRefresh();
                        }
                        Utility.showToastShort(QuizActivity.this,result.getJSONObject("svcMessage").getString("ErrorMessage"));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_SHORT).show();
            } finally {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Copies fields out of a JSON string into a new PanalModel. opt* calls give 0, an empty string
     * or false for missing keys instead of throwing. The model is created before parsing, so a
     * string that fails to parse still returns an unpopulated model rather than null.
     */
    private PanalModel getPanel(String result) {
        PanalModel model=null;
        try {
            model = new PanalModel();
            JSONObject jsonObject = new JSONObject(result);
                model.setPanelID(jsonObject.optInt("PanelID"));
                model.setPanelName(jsonObject.optString("PanelName"));
                model.setPanelDescription(jsonObject.optString("PanelDescription"));
                model.setPanelStartTime(jsonObject.optString("PanelStartTime"));
                model.setQuestionID(jsonObject.optInt("QuestionID"));
                model.setQuestion(jsonObject.optString("Question"));
                model.setOption1(jsonObject.optString("Option1"));
                model.setOption2(jsonObject.optString("Option2"));
                model.setOption3(jsonObject.optString("Option3"));
                model.setOption4(jsonObject.optString("Option4"));
                model.setQuestionSequence(jsonObject.optInt("QuestionSequence"));
                model.setCurrentQuestion(jsonObject.optBoolean("IsCurrentQuestion"));
                model.setFinalQuestion(jsonObject.optBoolean("IsFinalQuestion"));
                model.setFinalPanel(jsonObject.optBoolean("IsFinalPanel"));
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            return model;
        }
    }

    /**
     * Fetches the current question with GET Questions/GetQuestion?userid=…, using the same status,
     * dialog and exception handling as SubmitAnswerAsyncTask. This reply's status sits under
     * serviceMessage rather than svcMessage.
     */
    class GetQuestion extends AsyncTask<String , Void , JSONObject>{
        String url="";
        ProgressDialog progressDialog=null;

        @Override
        protected void onPreExecute() {
            // Clearing mAnswer first means an answer chosen for the previous question cannot be
            // sent with the new one.
            mAnswer=null;
            progressDialog=new ProgressDialog(QuizActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.mprgLoadQuestin));
            progressDialog.show();
            url = getResources().getString(R.string.Service_Root_URL) + "Questions/GetQuestion?userid="+ Utility.getUserId(QuizActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... postParams) {

            try {
                HttpGet httpget = new HttpGet(url);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);
                final int status = response.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    JSONObject object=new JSONObject(EntityUtils.toString(entity));
                    return object;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new ServiceFailureHandler(getApplicationContext(), status, null, "");
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            Log.d(QuizActivity.class.getSimpleName(),"Get Question Responce ---->"+result);
            try {
                if (result != null) {
                    if (result.getJSONObject("serviceMessage").getString("StatusCode").equals("1")) {
                        // The whole result is turned back into a string so that getPanel can parse
                        // it on its own.
                        panalModel=getPanel(result.toString());
                        if(panalModel!=null){
                            // optString turns a JSON null into the text "null", so that value is
                            // treated as absent, like an empty name.
                            if(panalModel.getPanelName() != null && panalModel.getPanelName().length()>0 && !panalModel.getPanelName().equals("null")){
                                tvPageTitle.setText(panalModel.getPanelName());
                            }else{
                                tvPageTitle.setText("");
                            }
                            if(panalModel.getQuestion()!=null && panalModel.getQuestion().length()>0 && !panalModel.getQuestion().equals("null")){
                                // The label comes from the sequence number, for example
                                // QuestionSequence 4 gives "Q4:".
                                tv_question_no.setText("Q"+panalModel.getQuestionSequence()+":");
                                tv_question.setText(panalModel.getQuestion());
                                rb_optOne.setText(panalModel.getOption1());
                                rb_optTwo.setText(panalModel.getOption2());
                                rb_optThree.setText(panalModel.getOption3());
                                rb_optFour.setText(panalModel.getOption4());
                                visibleQuestion();
                            }else{
                                boolean isFinalQuestion=panalModel.getIsFinalQuestion();
                                boolean isFinalPanel=panalModel.getIsFinalPanel();
                                // The four branches cover every flag combination. Both flags set
                                // means quiz complete, only the final-question flag means panel
                                // complete, and the two remaining combinations both show the
                                // refresh view with the same hint.
                                if(isFinalPanel && isFinalQuestion){
                                    visibleQuizComplete(result.getJSONObject("serviceMessage").getString("SuccessMessage"),true);
                                }else if(!isFinalPanel && isFinalQuestion){
                                    visiblePanelComplete(result.getJSONObject("serviceMessage").getString("SuccessMessage"),true);
                                }else if(isFinalPanel && !isFinalQuestion){
                                    visibleRefresh();
                                    Utility.showToastShort(QuizActivity.this,getResources().getString(R.string.mRefreshbtnVallidation));
                                }else if(!isFinalPanel && !isFinalQuestion) {
                                    visibleRefresh();
                                    Utility.showToastShort(QuizActivity.this,getResources().getString(R.string.mRefreshbtnVallidation));
                                }

                            }
                        }
                    }else if(result.getJSONObject("serviceMessage").getString("StatusCode").equals("0")){
                        // This branch does not null-check panalModel. That holds because getPanel
                        // only returns its model after creating it first.
                        panalModel=getPanel(result.toString());
                        if(panalModel.getPanelName()!=null && panalModel.getPanelName().length()>0 && !panalModel.getPanelName().equals("null")){
                            tvPageTitle.setText(panalModel.getPanelName());
                        }else{
                            tvPageTitle.setText("");
                        }
                        visibleRefresh();
                        Utility.showToastShort(QuizActivity.this,result.getJSONObject("serviceMessage").getString("ErrorMessage"));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.mErrParsingJson), Toast.LENGTH_SHORT).show();
            } finally {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * clearCheck drops the previous selection so the new question starts unanswered. The empty
     * view hides 500 ms later, through a Handler created on the UI thread.
     */
    private void visibleQuestion() {
        rb_answers.clearCheck();
        ll_questinsListView.setVisibility(View.VISIBLE);
        ll_refreshBtnView.setVisibility(View.GONE);
        ll_panelNQuizCompletedView.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_empty_view.setVisibility(View.GONE);
            }
        },500);
    }

    /**
     * Hides the question and completion layouts and shows the refresh button and the empty view.
     */
    private void visibleRefresh() {
        ll_questinsListView.setVisibility(View.GONE);
        ll_refreshBtnView.setVisibility(View.VISIBLE);
        ll_panelNQuizCompletedView.setVisibility(View.GONE);
        ll_empty_view.setVisibility(View.VISIBLE);
    }

    /**
     * The parameter holds the service's success message, which is shown in tv_qz_cmpltd_msg and,
     * when asked, as a toast. iv_refresh_icon2 stays visible so the next panel's question can be
     * requested from this screen.
     */
    private void visiblePanelComplete(String successMessage ,boolean isToastShow) {
        ll_empty_view.setVisibility(View.VISIBLE);
        ll_questinsListView.setVisibility(View.GONE);
        ll_refreshBtnView.setVisibility(View.GONE);
        ll_panelNQuizCompletedView.setVisibility(View.VISIBLE);
        iv_refresh_icon2.setVisibility(View.VISIBLE);
        tv_qz_cmpltd_msg.setText(successMessage);
        if(isToastShow) {
            Toast.makeText(QuizActivity.this, successMessage, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Unlike the panel-complete screen, this hides iv_refresh_icon2 and clears the title, so this
     * screen offers no way to load another question.
     */
    private void visibleQuizComplete(String thankYouMsg,boolean isToastShow) {
        ll_empty_view.setVisibility(View.VISIBLE);
        tv_qz_cmpltd_msg.setText(thankYouMsg);
        tvPageTitle.setText("");
        ll_questinsListView.setVisibility(View.GONE);
        ll_refreshBtnView.setVisibility(View.GONE);
        iv_refresh_icon2.setVisibility(View.GONE);
        ll_panelNQuizCompletedView.setVisibility(View.VISIBLE);
        if(isToastShow) {
            Toast.makeText(QuizActivity.this, thankYouMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
