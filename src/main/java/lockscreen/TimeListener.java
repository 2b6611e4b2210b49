package lockscreen;

/**
 * Receives the formatted date and time strings from LockScreenClock about once a minute.
 */
public interface TimeListener {
    void onTimeChanged(String date, String time);
}
