// Stand-in for React Native's ViewManager: this project exports none, packages return empty lists.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
