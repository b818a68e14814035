// Stand-in for the web app's main2.js bundle, built by `npm run build:android` in webpackfut/js
// outside this repository: it only logs its load.
UTNative.log('main2.js loaded');
