package zui.appcompat.app;

/**
 * Stand-in for the ZUI platform's AppCompatActivity (AndroidX's with the platform's window
 * styling): AndroidX's AppCompatActivity.
 */
public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
