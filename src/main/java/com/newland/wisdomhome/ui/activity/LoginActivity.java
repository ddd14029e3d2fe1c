/*
 * Hosts the login and registration fragments under two tabs that share one content container. Each
 * fragment is created once in initView and swapped in with replace, so switching tabs reuses the
 * same instances. A bold title and a visible underline mark the tab whose fragment is shown, and
 * login is shown first.
 */
package com.newland.wisdomhome.ui.activity;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.ui.fragment.LoginFragment;
import com.newland.wisdomhome.ui.fragment.RegFragment;

public class LoginActivity extends BaseActivity {


    TextView textLogin, textReg;

    View viewLogin, viewReg;

    Fragment loginFragment, regFragment;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        setLogin(false);
        textLogin = (TextView) findViewById(R.id.textLogin);
        textReg = (TextView) findViewById(R.id.textReg);
        viewLogin = findViewById(R.id.viewLogin);
        viewReg = findViewById(R.id.viewReg);

        loginFragment = new LoginFragment();
        regFragment = new RegFragment();
        // Login is placed in the container before any tab is tapped.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, loginFragment).commit();
        // Each tab makes its own title bold and its underline visible, clears the other tab's,
        // then replaces the container with its fragment.
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textLogin.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textReg.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                viewLogin.setVisibility(View.VISIBLE);
                viewReg.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, loginFragment).commit();
            }
        });

        findViewById(R.id.btnReg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textLogin.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textReg.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                viewLogin.setVisibility(View.INVISIBLE);
                viewReg.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, regFragment).commit();
            }
        });
    }

    /**
     * Empty: this screen loads no data of its own.
     */
    @Override
    protected void initData() {

    }

}
