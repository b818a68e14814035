// Stand-in for the web app's ut-bridge.js bundle, built by `npm run build:android` in webpackfut/js
// outside this repository. It marks the bridge as present (WebAppViewClient checks the mark),
// defines the hooks that the app calls, logging each call, and asks for the main bundle.
(function () {
  window.__utBridgeInjected = true;
  window.__utShellSessionReady = function () { UTNative.log('session ready'); };
  window.__utNativeFetchDone = function (id, json) { UTNative.log('fetch ' + id + ' done: ' + json); };
  window.__utDiscordCode = function (code, error) { UTNative.log('discord code=' + code + ' error=' + error); };
  UTNative.loadBundle('main');
})();
