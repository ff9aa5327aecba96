/*
 * Registers a new account from the username, password, email and captcha fields. The code checks
 * the fields locally and sends them as JSON in an OkHttp POST, with a captcha token in a header.
 * CaptchaLoader supplies that token and the captcha bitmap, and a sign-up is refused until a token
 * is present. The response callback runs off the UI thread and posts its work to it. Status 0
 * hands the entered credentials to LoginActivity; any other status shows the server message and
 * reloads the captcha. While the progress bar is visible, a further sign-up click is rejected.
 */
package net.elrenix.user.signup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ResponseBody;

import java.io.IOException;

import net.elrenix.BaseActivity;
import net.elrenix.common.http.ApiClient;
import net.elrenix.core.R;
import net.elrenix.data.DataUtil;
import net.elrenix.ui.input.InputValidator;
import net.elrenix.ui.input.TextInputHelper;
import net.elrenix.util.ImageLoader;
import net.elrenix.util.ToastUtil;
import net.elrenix.user.data.CaptchaLoader;
import net.elrenix.user.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign up Activity
 * */
public class SignUpActivity extends BaseActivity {
    // UI references.
    private ProgressBar progressBar;
    /**
     * Holds the current captcha. Tapping it refreshes the captcha, and its bitmap is recycled
     * before a new one is set and again on destroy.
     */
    private ImageView captchaImage;
    private TextInputLayout passwordLayout, emailLayout, usernameLayout;
    private EditText passwordInput, usernameInput, emailInput, captchaInput;
    /**
     * A new loader replaces this one on every loadCaptcha call, and its listener writes the token
     * field.
     */
    private CaptchaLoader captchaLoader;
    
    /**
     * The username and password are copied when the request is sent, so the success handler uses
     * the submitted values even if the fields change later. The token stays null until the first
     * captcha loads.
     */
    private String lastPassword, lastUsername, token;

    /**
     * Http request callback
     */
    private Callback requestCallback = new Callback() {
        //Network Error
        private void showNetworkError(IOException e) {
            // Hides the progress bar as well, so the user can try again after a network failure.
            ToastUtil.showText(getActivity(), e.toString());
            hideProgress();
        }
        //Request finished, hide progress
        private void onRequestFinished() {
            hideProgress();
        }
        //Handle sign up response
        private void handleSignUpResponse(String str) {
            try {
                JSONObject json = new JSONObject(str);
                //0:Success    other:ERROR
                int status = json.getInt("status");
                String message = json.has("msg") ? json.getString("msg") : null;
                // Falls back to a message that embeds the raw response when the server sends no
                // "msg".
                message = (String) DataUtil.orDefault(message, String.format("Sorry, sign up error, the server returned data is {\n%s\n}",str));
                if (status == 0) {
                    ToastUtil.showRes(getActivity(), 2131821086);
                    Intent intent = LoginActivity.buildIntent(lastUsername, lastPassword);
                    // If this screen was started for a result, the login intent goes back to the
                    // caller; otherwise it is given LoginActivity as its class and started. This
                    // screen finishes in both cases.
                    if (getActivity().getCallingActivity() != null) {
                        getActivity().setResult(RESULT_OK, intent);
                    } else {
                        intent.setClass(getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                    }
                    finish();
                } else {
                    ToastUtil.showText(getActivity(), message);
                    // After a failed sign-up, a new captcha and token are requested before the
                    // user retries.
                    loadCaptcha();
                }
            } catch (JSONException e) {
                // The progress bar is already hidden here, because onResponse queued
                // onRequestFinished before this handler.
                ToastUtil.showText(getActivity(),String.format("data error:%s\ndata:{\n%s\n}",e.toString(),str));
                e.printStackTrace();
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody body = response.body();
            // Progress is hidden before the null-body check, so an empty response still unblocks
            // the sign-up button.
            getActivity().runOnUiThread(()->onRequestFinished());
            if(body==null){
                ToastUtil.showText(getActivity(),"responseBody==null");
                return;
            }
            // The body is read to a string on the callback thread, and only the finished string is
            // passed to the UI thread.
            String responseText = body.string();
            getActivity().runOnUiThread(()->handleSignUpResponse(responseText));
        }

        @Override
        public void onFailure(Call call, IOException e) {
            getActivity().runOnUiThread(()->showNetworkError(e));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_navigation_item_header);
        // initViews must run first, because loadCaptcha and bindListeners both use the view fields
        // it assigns.
        initViews();
        loadCaptcha();
        bindListeners();
    }

    //Clear captcha image
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearCaptchaImage();
    }

    /**
     * Click "Sign up" button
     */
    public void onSignUpButtonClick(View view) {
        // A visible progress bar means a request is in flight, so duplicate submissions are
        // refused.
        if (isProgressShown()) {
            ToastUtil.showRes(this, 2131821087);
            return;
        }
        if (token == null) {
            ToastUtil.showText(this, "Token NUll");
            return;
        }
        // A null body means validation failed, and the offending field already shows its error. A
        // JSONException also leaves the body null, so nothing is sent.
        RequestBody body = null;
        try {
            body = buildRequestBody();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (body != null) {
            showProgress();
            lastPassword = passwordInput.getText().toString();
            lastUsername = usernameInput.getText().toString();
            sendSignUpRequest(body);
        }
    }

    /**
     * init Views
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        usernameInput = findViewById(R.id.editText_signup_username);
        passwordInput = findViewById(R.id.editText_signup_password);
        emailInput = findViewById(R.id.editText_signup_email);
        captchaImage = findViewById(R.id.imageView_captcha);
        captchaInput = findViewById(R.id.editText_captcha);
        progressBar = findViewById(R.id.progressbar_signup);
        passwordLayout = findViewById(R.id.textinputlayout_signup_password);
        emailLayout = findViewById(R.id.mtrl_child_content_container);
        usernameLayout = findViewById(R.id.textinputlayout_signup_username);
    }

    private void bindListeners() {
        captchaImage.setOnClickListener(this::onCaptchaClick);
        TextInputHelper.bindUsernameLayout(usernameLayout);
        TextInputHelper.bindEmailLayout(emailLayout);
        TextInputHelper.bindPasswordLayout(passwordLayout);
    }

    private boolean isProgressShown() {
        // isShown is true only when the bar and all of its ancestors are visible.
        return progressBar.isShown();
    }

    /**
     * Captcha image clicked
     * Refresh Captcha
     */
    private void onCaptchaClick(View view) {
        // Uses the loader from the most recent loadCaptcha call.
        captchaLoader.refresh();
    }

    /**
     * Clear captcha image data
     */
    private void clearCaptchaImage() {
        ImageLoader.recycle(captchaImage);
    }

    /**
     * send sign up request
     */
    private void sendSignUpRequest(RequestBody body) {
        OkHttpClient client = ApiClient.getClient();
        Request.Builder builder = new Request.Builder();
        builder.url("https://api.app.example/register/login");
        // Sends the token that came with the current captcha image, so the server can match it to
        // the typed captcha text.
        builder.addHeader("token", token);
        builder.post(body);
        client.newCall(builder.build()).enqueue(requestCallback);
    }

    /**
     * Load captcha image
     */
    private void loadCaptcha() {
        captchaLoader = CaptchaLoader.create(this);
        captchaLoader.setListener(new CaptchaLoader.CaptchaListener() {
            @Override
            public void onError(String msg) {
                ToastUtil.showText(SignUpActivity.this,msg);
            }

            @Override
            public void onLoaded(String token, Bitmap captchaBitmap) {
                SignUpActivity.this.token = token;
                showCaptcha(captchaBitmap);
            }
        });
        captchaLoader.load();
    }

    /**
     * Show captcha image
     * */
    private void showCaptcha(Bitmap newCaptchaBitmap) {
        // Recycles the previous bitmap before the new one is shown.
        clearCaptchaImage();
        captchaImage.setImageBitmap(newCaptchaBitmap);
    }

    /**
     * Show progressbar
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hide progressbar
     */
    protected void hideProgress() {
        // GONE, rather than INVISIBLE, makes isShown return false again.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Create a json request body, or null if any input is invalid
     */
    private RequestBody buildRequestBody() throws JSONException {
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");

        JSONObject json = new JSONObject();

        String password = passwordInput.getText().toString();
        // Password must be 6 to 16 characters long
        if (password.length() >= 6 && password.length() <= 16) {
            json.put("password", password);
        } else {
            passwordLayout.setError(getString(2131820741));
            return null;
        }

        String username = usernameInput.getText().toString();
        if (InputValidator.isValidUsername(username)) {
            json.put("uname", username);
        } else {
            usernameInput.setError(getString(2131820742));
            return null;
        }

        String email = emailInput.getText().toString();
        if (InputValidator.isValidEmail(email)) {
            json.put("email", email);
        } else {
            emailInput.setError(getString(2131820740));
            return null;
        }

        String captcha = captchaInput.getText().toString();
        // Only emptiness is checked here; the typed captcha is checked against the token on the
        // server.
        if (!captcha.isEmpty()) {
            json.put("yzm", captcha);
        } else {
            captchaInput.setError(getString(2131820805));
            return null;
        }

        // The JSON holds the keys password, uname, email and yzm, and is sent as UTF-8
        // application/json.
        return RequestBody.create(JSON, json.toString());
    }
}
