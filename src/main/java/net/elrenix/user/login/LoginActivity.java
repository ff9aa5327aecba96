package net.elrenix.user.login;

import android.content.Intent;
import android.os.Bundle;

import net.elrenix.BaseActivity;

/** The login screen; it receives the user name and password of a new account. */
public class LoginActivity extends BaseActivity {

    public static Intent buildIntent(String username, String password) {
        Intent intent = new Intent();
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("username"));
    }
}
