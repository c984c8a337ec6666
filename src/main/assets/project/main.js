Packages.android.util.Log.i("main.js", "collector script placeholder ran");
