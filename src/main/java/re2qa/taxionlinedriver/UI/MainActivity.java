/*
 * Shows the start layout, whose two buttons open the log-in and sign-up screens. The two public
 * methods take a View and nothing in this class attaches them, so the layout must name them as
 * onClick handlers. Renaming either one breaks its button.
 */
package re2qa.taxionlinedriver.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import re2qa.taxionlinedriver.R;

/**
 * The start screen: log in or sign up.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void btnLogin_Main(View view) {
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
    }

    public void btnRegister_Main(View view) {
        startActivity(new Intent(MainActivity.this, RegisterActivity.class));
    }
}
