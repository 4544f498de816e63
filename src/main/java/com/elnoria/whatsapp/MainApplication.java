/*
 * Supplies the app's React Native host: developer support is always off, and the host registers
 * the core React package, the splash-screen package and NotificationsPackage, whose native module
 * the JavaScript side calls to schedule and cancel notifications.
 */
package com.elnoria.whatsapp;

import android.app.Application;

import com.elnoria.whatsapp.modules.NotificationsPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // Returns false in every build, so the host never turns on developer support.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new SplashScreenReactPackage(),
          new NotificationsPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
