// Stand-in for React Native's JavaScriptModule: marks an interface implemented in JS.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
