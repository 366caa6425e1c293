/*
 * Shows an about screen with the installed package's version name and version code, and opens a
 * support web page in an external viewer when the button is tapped.
 */
package jp.selleza.himawari;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ActAbout extends Activity {

	private Button mButton;
	private TextView mVer;
	private TextView mBuild;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		mButton = (Button)findViewById(R.id.button_support);
		
		// Stays -1 when the package lookup fails, so the label then reads "build(-1)".
		long build = -1;
		try {
			build = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		// An empty string survives a failed lookup, leaving the label as "version " with nothing
		// after it.
		String ver = "";
		try {
			ver = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		mVer = (TextView)this.findViewById(R.id.about_txt_ver);
		mVer.setText("version " + ver);

		mBuild = (TextView)this.findViewById(R.id.about_txt_build);
		String strBuild = "build(" + build + ")";
		mBuild.setText(strBuild);

		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//リンクを開く
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://reader-support.example/"));
				// The ACTION_VIEW intent with a web URI is resolved by the system to an app that
				// handles web links.
				startActivity(intent);
			}
		});
	
	}
}
