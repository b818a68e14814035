// Stand-in for the web app's header.js bundle, built by `npm run build:android` in webpackfut/js
// outside this repository: it only logs its load.
UTNative.log('header.js loaded');
