/*
 * Checks that the log-in and sign-up buttons on one MainActivity each open their own screen.
 */
package re2qa.taxionlinedriver;

import org.junit.Test;

import re2qa.taxionlinedriver.UI.LoginActivity;
import re2qa.taxionlinedriver.UI.MainActivity;
import re2qa.taxionlinedriver.UI.RegisterActivity;

public class StartTest extends AppTestBase {

    @Test
    public void startScreenOpensLogInAndSignUp() {
        MainActivity main = start(MainActivity.class, null);
        press(main, R.id.btn_login_main, LoginActivity.class);
        press(main, R.id.btn_register_main, RegisterActivity.class);
    }
}
