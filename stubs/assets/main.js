// Stand-in for the web app's main.js bundle, built by `npm run build:android` in webpackfut/js
// outside this repository: it only logs its load.
UTNative.log('main.js loaded');
