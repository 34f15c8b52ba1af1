/*
 * Empty activity that inherits only the Settings setup and error-log access of BaseAppActivity.
 */
package ua.of.markiza.visualization3d.activities;

public class SunblindActitity extends BaseAppActivity {
}
