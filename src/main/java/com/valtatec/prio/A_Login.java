/*
 * Signs a user in either with an email and password or through Kakao, Naver, Facebook or Google,
 * then loads that user's products and opens the main screen. The ID/PW path goes through
 * setDoLogin to the DoLogin endpoint. Each SNS path ends in SetUserInfoSave and setSNSDoLogin,
 * which post to DoLoginSns. Both replies reach setAsyncWorkTaskService, which stores the auth
 * token and calls GetProductInfoByUser. That reply goes to SetProduct, which saves the device list
 * and starts A_Main, while the login button's text reports each step along the way.
 */
package com.valtatec.prio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.valtatec.prio.base.BaseAppCompatActivity;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskItem;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.items.DeviceItem;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.preferences.DeviceInfoPreferences;
import com.valtatec.prio.preferences.UserInfoPreferences;
import com.valtatec.prio.snslogin.FacebookLoginCallback;
import com.valtatec.prio.snslogin.KakaoSessionCallback;
import com.valtatec.prio.snslogin.NaverRequestApiTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 로그인 페이지
 */
public class A_Login extends BaseAppCompatActivity {

    /**
     * Log tag used by the Kakao profile callbacks.
     */
    private static final String TAG = "A_Login";

    /**
     * Set to this activity at the top of onCreate, before any init step runs; every toast, task
     * and SDK call in this class uses it.
     */
    private Context mContext;

    //ui
    private EditText edtUserId, edtUserPw;
    private TextView textForgotPassword;
    private Button btnLogOn, btnJoin;
    private CheckBox cheAutoLogin;
    /**
     * Visible SNS buttons: the Kakao one forwards its click to mKakoLoginButton, and the others
     * start their SDK's flow directly in setSNSLogInClickListener.
     */
    private ImageButton btnKaKao, btnNaver, btnFacebook, btnGoogle;

    private LoginButton mKakoLoginButton;
    private KakaoSessionCallback mKakaoSessionCallback;

    private OAuthLogin mOAuthLogin;
    private NaverRequestApiTask mNaverRequestApiTask;
    /**
     * Written on the worker thread in the Naver item's doWorking and read in its onComplate; the
     * keys read are email, name, photo and enc_id.
     */
    public static Map<String, String> mNaverUserInfoMap;

    private com.facebook.login.widget.LoginButton mLoginButton;
    private CallbackManager mCallbackManager;
    private FacebookLoginCallback mFacebookLoginCallback;

    private FirebaseAuth mFirebaseAuth;
    /**
     * Request code that ties the Google sign-in intent to its branch in onActivityResult.
     */
    private static final int RC_SIGN_IN = 400;
    private SignInButton mGoogleLogin;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Kept so onDestroy removes the callback from the same session object that setKakaoInit added
     * it to.
     */
    private Session mSession;

    /**
     * Handed to KakaoSessionCallback; doWorking does no work and reports success, and onComplate
     * fetches the Kakao profile only when it receives true, while errors are ignored.
     */
    private AsyncWorkTaskItem setKakaoAsyncWorkTaskItem = new AsyncWorkTaskItem() {
        @Override
        public boolean doWorking(Object... param) {
            return true;
        }

        @Override
        public void onComplate(boolean result) {
            if(result)
                setKakaoUserInfo();
        }

        @Override
        public void onWorkingError(Exception result) {
        }
    };

    /**
     * Handed to FacebookLoginCallback; param[0] must be the AccessToken. doWorking queues a Graph
     * "me" request and returns true once it is queued, not once the profile arrives; the profile
     * is handled later in the GraphJSONObjectCallback.
     */
    private AsyncWorkTaskItem setFacebookAsyncWorkTaskItem = new AsyncWorkTaskItem() {
        @Override
        public boolean doWorking(Object... param) {
            try{
                GraphRequest.GraphJSONObjectCallback graphRequest = new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // getString throws JSONException if any of email, name or id is
                            // missing from the reply, which ends in a toast instead of a login;
                            // otherwise the login runs with type "2" and no photo.
                            String email = object.getString("email");
                            String name = object.getString("name");
                            String id = object.getString("id");
                            SetUserInfoSave(email, name, "", id, "2");
                        } catch (JSONException e) {
                            Toast.makeText(mContext, "JSONException Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                // A parameter of another type throws ClassCastException, which the catch below
                // turns into a false result.
                AccessToken token = (AccessToken)param[0];
                GraphRequest request = GraphRequest.newMeRequest(token, graphRequest);

                Bundle parameters = new Bundle();
                // Only these fields come back from the Graph request; the callback above reads
                // three of them.
                parameters.putString("fields", "id,name,email,picture");
                request.setParameters(parameters);
                request.executeAsync();
                return true;
            }catch(Exception e){
                return false;
            }
        }

        @Override
        public void onComplate(boolean result) {
        }

        @Override
        public void onWorkingError(Exception result) {
            Toast.makeText(mContext, "onWorkingError: " + result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs when the Naver OAuth activity returns; on success the profile is fetched on a
     * NaverRequestApiTask, and on failure the SDK's last error code and description are shown.
     */
    @SuppressLint("HandlerLeak")
    private OAuthLoginHandler mOAuthNaverLoginHandler =  new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                // Assigned before execute: doWorking reads it on the worker thread.
                mNaverRequestApiTask = new NaverRequestApiTask(mContext, setNaverAsyncWorkTaskItem);
                mNaverRequestApiTask.execute();
            } else {
                String errorCode = mOAuthLogin.getLastErrorCode(mContext).getCode();
                String errorDesc = mOAuthLogin.getLastErrorDesc(mContext);
                Toast.makeText(mContext, "Naver ErrorCode:" + errorCode + ", Naver ErrorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private AsyncWorkTaskItem setNaverAsyncWorkTaskItem = new AsyncWorkTaskItem() {
        String result;

        @Override
        public boolean doWorking(Object... param) {
            try{
                // Runs off the UI thread: the current token is used to call the XML profile
                // endpoint, and the raw reply is parsed into mNaverUserInfoMap. Any exception
                // yields false, so onComplate does nothing.
                String accessToken = mOAuthLogin.getAccessToken(mContext);
                String url = "https://openapi.naver.com/v1/nid/getUserProfile.xml";
                String at = mOAuthLogin.requestApi(mContext, accessToken, url);
                mNaverUserInfoMap = mNaverRequestApiTask.requestNaverUserInfo(at);
                return true;
            }catch(Exception e){
                return false;
            }
        }

        @Override
        public void onComplate(boolean result) {
            if(result) {
                // For a map holding email, name, photo and enc_id, the login runs with enc_id as
                // the SNS ID and type "1"; a missing key gives null for that value.
                String email = mNaverUserInfoMap.get("email");
                String name = mNaverUserInfoMap.get("name");
                String photo = mNaverUserInfoMap.get("photo");
                String id = mNaverUserInfoMap.get("enc_id");
                SetUserInfoSave(email, name, photo, id, "1");
            }
        }

        @Override
        public void onWorkingError(Exception result) {
            Toast.makeText(mContext, "onWorkingError: " + result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    private GoogleApiClient.OnConnectionFailedListener setOnConnectionFailed = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Toast.makeText(mContext, getString(R.string.a_login_value_msg_5) + "ConnectionResult : " + connectionResult, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * SNSLogIn OnClick Listener
     */
    private View.OnClickListener setSNSLogInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are matched by identity, so only the four SNS image buttons trigger anything
            // here.
            if (v == btnKaKao) {
                // Clicks the Kakao SDK's own LoginButton; the outcome arrives through the session
                // callback registered in setKakaoInit.
                mKakoLoginButton.performClick();
            } else if (v == btnNaver) {
                mOAuthLogin.startOauthLoginActivity(A_Login.this, mOAuthNaverLoginHandler);
            } else if (v == btnFacebook) {
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.logInWithReadPermissions(A_Login.this, Arrays.asList("public_profile", "email"));
                // The login result comes back through onActivityResult into mCallbackManager,
                // which passes it to mFacebookLoginCallback and then to
                // setFacebookAsyncWorkTaskItem.
                loginManager.registerCallback(mCallbackManager, mFacebookLoginCallback);
            } else if (v == btnGoogle) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The result returns to onActivityResult under RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }
    };


    /**
     * LogIn OnClick Listener
     */
    private View.OnClickListener setLogInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnLogOn) {
                // The remembered ID is updated from the field before setDoLogin validates it, so
                // it is stored even when the login is then refused.
                if(UserInfoPreferences.getPreferences().getBoolean("LOGIN_REMEMBER_CHECK", false)) {
                    String id = edtUserId.getText().toString();
                    UserInfoPreferences.getPreferences().set("LOGIN_REMEMBER_ID", id);
                } else {
                    UserInfoPreferences.getPreferences().set("LOGIN_REMEMBER_ID", "");
                }
                setDoLogin();
            } else if (v == btnJoin) {
                Intent intent = new Intent(mContext, A_join.class);
                startActivity(intent);
            } else if (v == textForgotPassword) {
                Intent intent = new Intent(mContext, A_ForgotPassword.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Remember OnCheckedChangeListener
     */
    private CompoundButton.OnCheckedChangeListener setOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Keeps the two preference keys in step: checking stores the current field text (an empty
        // string if the field is blank), and unchecking clears the saved ID.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                String id = edtUserId.getText().toString();
                UserInfoPreferences.getPreferences().set("LOGIN_REMEMBER_ID", id);
            } else {
                UserInfoPreferences.getPreferences().set("LOGIN_REMEMBER_ID", "");
            }
            UserInfoPreferences.getPreferences().set("LOGIN_REMEMBER_CHECK", isChecked);
        }
    };

    /**
     * http Task Call 결과
     * service : 요청 서비스
     * JSONObject : http 처리 성공후 서버로부터 받은 데이터
     */
    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {
        @Override
        public void onComplate(ServiceEnum service, JSONObject root) throws JSONException {
            // DOLOGIN and DOLOGINSNS are handled alike: result.value is the auth token. A
            // non-empty token is stored as USER_INFO_AUTH and the product request follows, while
            // an empty one brings a toast and resets the button to its login text. A missing key
            // throws out of this method.
            if(service == ServiceEnum.DOLOGIN) {
                String auth = root.getJSONObject("result").getString("value");
                if(auth != null && !auth.isEmpty()) {
                    UserInfoPreferences.getPreferences().setString("USER_INFO_AUTH", auth);
                    btnLogOn.setText(getString(R.string.a_login_step_4));
                    GetProductInfoByUser();
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.a_login_value_msg_3), Toast.LENGTH_SHORT).show();
                    btnLogOn.setText(getString(R.string.a_login_login));
                }
            } else if(service == ServiceEnum.DOLOGINSNS) {
                String auth = root.getJSONObject("result").getString("value");
                if(auth != null && !auth.isEmpty()) {
                    UserInfoPreferences.getPreferences().setString("USER_INFO_AUTH", auth);
                    btnLogOn.setText(getString(R.string.a_login_step_5));
                    GetProductInfoByUser();
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.a_login_value_msg_4), Toast.LENGTH_SHORT).show();
                    btnLogOn.setText(getString(R.string.a_login_login));
                }
            } else if(service == ServiceEnum.GETPRODUCTINFOBYUSER) {
                // Here result.value is an object whose Table array SetProduct turns into devices.
                JSONObject jsonValue = root.getJSONObject("result").getJSONObject("value");
                btnLogOn.setText(getString(R.string.a_login_step_6));
                SetProduct(jsonValue);
            }
        }

        @Override
        public void onWorkingError(String msg) {
            // Any failed request ends here, which shows the message and sets the button text to a
            // message string.
            Toast.makeText(mContext, "onWorkingError : " + msg, Toast.LENGTH_LONG).show();
            btnLogOn.setText(getString(R.string.a_login_value_msg_4));
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);

        mContext = this;

        // Order matters: Init binds the views that InitData fills. The SNS init steps set
        // mOAuthLogin, mCallbackManager and mGoogleSignInClient, which the click listeners and
        // onActivityResult use.
        Init();
        InitData();
        setKakaoInit();
        setNaverInit();
        setFacebookInit();
        setGoogleInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Kakao session is shared by every A_Login, so a destroyed one must stop listening.
        mSession.removeCallback(mKakaoSessionCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result is passed to Facebook's CallbackManager first, whatever its request code,
        // so Facebook logins reach mFacebookLoginCallback.
        mCallbackManager.onActivityResult(requestCode, resultCode, data); // facebook.



        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google flow uses RC_SIGN_IN: a successful result hands its account to
        // setGoogleSignInAccount, and a failure shows a toast.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();

                setGoogleSignInAccount(account);
            } else {
                Toast.makeText(mContext, getString(R.string.a_login_value_msg_4), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Init UI
     */
    private void Init() {
        edtUserId = findViewById(R.id.a_login_edit_id);
        edtUserPw = findViewById(R.id.a_login_edit_pw);


        cheAutoLogin = findViewById(R.id.a_login_check_autoLogin);
        cheAutoLogin.setButtonDrawable(R.drawable.custom_check_box);
        cheAutoLogin.setOnCheckedChangeListener(setOnCheckedChangeListener);

        textForgotPassword = findViewById(R.id.a_login_text_forgot_password);
        // ORs the underline flag in so the view's existing paint flags are kept.
        textForgotPassword.setPaintFlags(textForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textForgotPassword.setOnClickListener(setLogInClickListener);

        btnKaKao = findViewById(R.id.a_login_btn_kakao_fake);
        btnKaKao.setOnClickListener(setSNSLogInClickListener);
        btnNaver = findViewById(R.id.a_login_btn_naver_fake);
        btnNaver.setOnClickListener(setSNSLogInClickListener);
        // The Naver button stays wired to its listener but is hidden, so users cannot start the
        // Naver flow from this screen.
        btnNaver.setVisibility(View.GONE);
        btnFacebook = findViewById(R.id.a_login_btn_facebook_fake);
        btnFacebook.setOnClickListener(setSNSLogInClickListener);
        btnGoogle = findViewById(R.id.a_login_btn_google_fake);
        btnGoogle.setOnClickListener(setSNSLogInClickListener);

        btnLogOn = findViewById(R.id.a_login_btn_logOn);
        btnLogOn.setOnClickListener(setLogInClickListener);
        btnJoin = findViewById(R.id.a_login_btn_join);
        btnJoin.setOnClickListener(setLogInClickListener);
    }

    /**
     * Set Initial Data
     */
    private void InitData() {
        // ID
        String id = UserInfoPreferences.getPreferences().getString("LOGIN_REMEMBER_ID", "");
        // Restores the remembered ID, or an empty field when none is saved.
        edtUserId.setText(id);

        // 로그인 기억, 버튼 상태 선택
        Boolean autoLogin = UserInfoPreferences.getPreferences().getBoolean("LOGIN_REMEMBER_CHECK", false);
        // If this changes the box's state, setOnCheckedChangeListener fires and rewrites both keys
        // with the values just loaded. The ID text must be set first, or checking the box would
        // save an empty field over the remembered ID.
        cheAutoLogin.setChecked(autoLogin);
    }

    /**
     * Kakao Init
     */
    private void setKakaoInit() {
        // The SDK's own Kakao LoginButton, clicked by code from btnKaKao.
        mKakoLoginButton = findViewById(R.id.a_login_btn_kakao_login);

        mKakaoSessionCallback = new KakaoSessionCallback(mContext, setKakaoAsyncWorkTaskItem);
        mSession = Session.getCurrentSession();
        // The session is global to the Kakao SDK, so the callback added here is removed in
        // onDestroy.
        mSession.addCallback(mKakaoSessionCallback);
    }

    /**
     * Kakao User Info Request
     */
    private void setKakaoUserInfo() {
        // Only onSuccess goes on to the server login; a closed session, a user not signed up and a
        // failure are only logged.
        UserManagement.getInstance().requestMe(new MeResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.e(TAG, "onSessionClosed : " + errorResult.getErrorMessage());
            }

            @Override
            public void onNotSignedUp() {
                Log.e("SessionCallback :: ", "onNotSignedUp");
            }

            @Override
            public void onSuccess(UserProfile result) {
                Log.e(TAG, "onSuccess");
                String email = result.getEmail();
                String name = result.getNickname();
                String img = result.getProfileImagePath();
                long id = result.getId();
                // The numeric Kakao ID becomes the SNS ID as a decimal string, for example 12345
                // becomes "12345", and the type is "3".
                SetUserInfoSave(email, name, img, Long.toString(id), "3");
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.e(TAG, "onFailure : " + errorResult.getErrorMessage());
            }
        });
    }

    /**
     * Naver Init
     */
    private void setNaverInit() {
        mOAuthLogin = OAuthLogin.getInstance();
        mOAuthLogin.showDevelopersLog(true);
        String clientId = getResources().getString(R.string.naver_app_id);
        String clientSecret = getResources().getString(R.string.naver_app_secret);
        String clientName = getResources().getString(R.string.naver_app_name);
        // Must run before startOauthLoginActivity; the client values come from string resources.
        mOAuthLogin.init(mContext, clientId, clientSecret, clientName);
    }

    /**
     * Facebook Init
     */
    private void setFacebookInit() {
        // Must exist before any activity result arrives, because onActivityResult calls it without
        // a null check.
        mCallbackManager = CallbackManager.Factory.create();
        mFacebookLoginCallback = new FacebookLoginCallback(mContext, setFacebookAsyncWorkTaskItem);
    }

    /**
     * Google Init
     */
    private void setGoogleInit() {
        // requestIdToken makes account.getIdToken available for the Firebase credential, and
        // requestEmail makes account.getEmail available.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mFirebaseAuth = FirebaseAuth.getInstance();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Clears any Google account signed in earlier, so each tap of the Google button goes
        // through sign-in again.
        mGoogleSignInClient.signOut();
    }

    private void setGoogleSignInAccount(GoogleSignInAccount account) {
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // The Firebase sign-in runs asynchronously, and the server login below does not wait for
        // it; it uses the Google account's own fields.
        mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mFirebaseAuth.getCurrentUser();
                            String name = user.getDisplayName();
                            String email = user.getEmail();
                            String uid = user.getUid();
                            String provider = user.getProviderId();
                        }
                    }
                });
        // accounts without a profile photo have no photo URL
        String photoUrl = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
        // Sends the Google account ID as the SNS ID with type "1", the same type the Naver path
        // uses.
        SetUserInfoSave(account.getEmail(), account.getDisplayName(), photoUrl, account.getId(), "1");
    }

    /**
     * Main Activity Start
     */
    private void setStartActivity() {
        Intent intent = new Intent(mContext, A_Main.class);
        startActivity(intent);
        // Finishing removes the login screen, so Back from A_Main does not return to it.
        finish();
    }

    /**
     * User Info Save & DoLogin
     */
    private void SetUserInfoSave(String email, String name, String profileImgPath, String snsId, String logInType) {
        // Reorders the arguments for setSNSDoLogin: snsId becomes UserID and logInType becomes
        // UserType.
        setSNSDoLogin(snsId, logInType, email, name);
    }

    /**
     * ID/PW Login
     */
    private void setDoLogin() {
        // Clears any earlier token first, so the stored token is only one taken from this
        // attempt's reply.
        UserInfoPreferences.getPreferences().setString("USER_INFO_AUTH", null);

        String id = edtUserId.getText().toString();
        String pw = edtUserPw.getText().toString();
        // The Firebase push token is sent with the login; it may still be null if no token has
        // been issued yet.
        String pushKey = FirebaseInstanceId.getInstance().getToken();

        // The ID must match Android's email pattern; a value without "@", for example, is refused
        // with a toast and no request is sent.
        if(Patterns.EMAIL_ADDRESS.matcher(id).matches() == false) {
            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_16), Toast.LENGTH_LONG).show();
            return;
        }
        if(pw.isEmpty()) {
            Toast.makeText(mContext, getResources().getString(R.string.a_login_value_msg_2), Toast.LENGTH_SHORT).show();
            return;
        }

        btnLogOn.setText(getString(R.string.a_login_step_1));

        try {
            JSONStringer jsonData = new JSONStringer();
            // UserType "0" marks an ID/PW login; the SNS paths send "1", "2" or "3" instead.
            jsonData.object()
                    .key("UserID").value(id)
                    .key("UserType").value("0")
                    .key("Password").value(pw)
                    .key("PushKey").value(pushKey)
                    .endObject();

            // The reply comes back to setAsyncWorkTaskService tagged DOLOGIN.
            AsyncWorkTask task = new AsyncWorkTask(mContext, ServiceEnum.DOLOGIN, "INNO.Prio.AP.API/api/Auth/DoLogin", jsonData);
            task.setAsyncWorkTaskService(setAsyncWorkTaskService);
            task.execute();
        }catch(JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * SNS Login
     */
    private void setSNSDoLogin(String id, String userType, String email, String userName) {
        // Also called from the Google path, which runs outside any SDK callback, so the button
        // shows progress for every SNS login.
        btnLogOn.setText(getString(R.string.a_login_step_2));
        UserInfoPreferences.getPreferences().setString("USER_INFO_AUTH", null);

        String pushKey = FirebaseInstanceId.getInstance().getToken();
        try {
            JSONStringer jsonData = new JSONStringer();
            jsonData.object()
                    .key("UserID").value(id)
                    .key("UserType").value(userType)
                    .key("Email").value(email)
                    .key("UserName").value(userName)
                    .key("PushKey").value(pushKey)
                    .endObject();

            // The reply comes back tagged DOLOGINSNS, and a non-empty token then leads to
            // GetProductInfoByUser.
            AsyncWorkTask task = new AsyncWorkTask(mContext, ServiceEnum.DOLOGINSNS, "INNO.Prio.AP.API/api/Auth/DoLoginSns", jsonData);
            task.setAsyncWorkTaskService(setAsyncWorkTaskService);
            task.execute();
        }catch(JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Get User Product Info Data
     */
    private void GetProductInfoByUser() {
        btnLogOn.setText(getString(R.string.a_login_step_3));

        // The ID and type are read from UserInfoItem, not from the login form or SNS data.
        String id = UserInfoItem.getInstance(mContext).getUserInfo("UserID");
        String userType = UserInfoItem.getInstance(mContext).getUserInfo("UserType");
        try {
            JSONStringer jsonData = new JSONStringer();
            jsonData.object()
                    .key("UserID").value(id)
                    .key("UserType").value(userType)
                    .endObject();

            // The reply comes back tagged GETPRODUCTINFOBYUSER and goes on to SetProduct.
            AsyncWorkTask task = new AsyncWorkTask(mContext, ServiceEnum.GETPRODUCTINFOBYUSER, "INNO.Prio.AP.API/api/Product/GetProductInfoByUser", jsonData);
            task.setAsyncWorkTaskService(setAsyncWorkTaskService);
            task.execute();
        }catch(JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Product List Item Add
     */
    private void SetProduct(JSONObject root) {
        try {
            ArrayList<DeviceItem> addDeviceItemArrayList = new ArrayList<>();

            // Each row of Table must have NodeID, ProductName and ProductName1; one missing key
            // aborts the whole list.
            JSONArray jsonArray = root.getJSONArray("Table");
            for(int i = 0;i < jsonArray.length(); i++) {
                JSONObject product = jsonArray.getJSONObject(i);

                String deviceId = product.getString("NodeID");
                String productName = product.getString("ProductName");
                String deviceName = product.getString("ProductName1");

                DeviceItem addDeviceItem = new DeviceItem();
                addDeviceItem.setDeviceId(deviceId);
                addDeviceItem.setDeviceName(deviceName);
                // Names must match exactly: PrioA10 and PrioA1 get their own icons, while PrioA100
                // and any other name, for example "prioa10", get ico_main_device.
                if(productName.equals("PrioA100")) {
                    addDeviceItem.setDeviceImg(R.drawable.ico_main_device);
                } else if (productName.equals("PrioA10")) {
                    addDeviceItem.setDeviceImg(R.drawable.ico_main_device3);
                } else if (productName.equals("PrioA1")) {
                    addDeviceItem.setDeviceImg(R.drawable.ico_main_device2);
                } else {
                    addDeviceItem.setDeviceImg(R.drawable.ico_main_device);
                }

                addDeviceItemArrayList.add(addDeviceItem);
            }

            Gson gson = new Gson();
            // Saves the list as JSON under DEVICE_HASHMAP, replacing any earlier list; an empty
            // Table stores "[]".
            String json = gson.toJson(addDeviceItemArrayList);
            DeviceInfoPreferences.getPreferences().put("DEVICE_HASHMAP", json);

            // Reached only after the list is saved; on a JSONException the stack trace is printed
            // and the login screen stays open.
            setStartActivity();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
