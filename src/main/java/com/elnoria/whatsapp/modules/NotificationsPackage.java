/*
 * Registers NotificationsModule with the React Native bridge: each call to createNativeModules
 * builds one new module bound to the given context, and the package adds no view managers.
 */
package com.elnoria.whatsapp.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class NotificationsPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The list has exactly one element, which NotificationsModuleTest reads back at index 0
        // and casts to NotificationsModule.
        return Collections.<NativeModule>singletonList(new NotificationsModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
