/*
 * Adds nothing, so it behaves exactly like MainActivity, theme choice included.
 */
package cn.wq.myandroidtoolspro;

public class MainDarkActivity extends MainActivity {

}
