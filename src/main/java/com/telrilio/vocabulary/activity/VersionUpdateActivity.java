/*
 * Shows the installed version name and compares its version code with
 * VocabularyApplication.mVersionCode. When the installed code is lower, the button offers a
 * download; after confirmation it opens mAPKUrl with an ACTION_VIEW intent, leaving the download
 * to whichever app handles the link. Otherwise the button reports that the app is up to date and
 * stops responding to clicks.
 */
package com.telrilio.vocabulary.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;

public class VersionUpdateActivity extends BaseActivity
{
    private ImageView mBack;
    private Button mUpdate;
    private TextView mVersion;
    /**
     * Stays 0 if the package lookup fails, so any positive server code then counts as newer.
     */
    private int mLocalVersion;
    private String mLocalVersionName;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_update_layout);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mUpdate = (Button) findViewById(R.id.version_isUpdateAvailable);
        mVersion = (TextView) findViewById(R.id.version_current);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.app_name);
        mProgressDialog.setMessage(getString(R.string.wating));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        try
        {
            PackageInfo packageInfo;
            packageInfo = getApplicationContext().getPackageManager()
                                                 .getPackageInfo(getPackageName(), 0);
            mLocalVersion = packageInfo.versionCode;
            mLocalVersionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mUpdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                new AlertDialog.Builder(VersionUpdateActivity.this).setMessage("确认下载？")
                                                                   .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                                                   {
                                                                       public void onClick(DialogInterface arg0, int arg1)
                                                                       {
                                                                           arg0.dismiss();
                                                                           // Needs mAPKUrl to be set; the app that handles this
                                                                           // link does the actual download.
                                                                           Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VocabularyApplication.mAPKUrl));
                                                                           startActivity(intent);
                                                                       }
                                                                   })
                                                                   .setNegativeButton("取消", new DialogInterface.OnClickListener()
                                                                   {
                                                                       public void onClick(DialogInterface dialog, int which)
                                                                       {
                                                                           dialog.dismiss();
                                                                       }
                                                                   })
                                                                   .show();
            }
        });
        // With an installed code of 12 and a server code of 13, the button offers the new version.
        // Equal or higher codes take the else branch.
        if (mLocalVersion < VocabularyApplication.mVersionCode)
        {
            Log.e("apk", VocabularyApplication.mAPKUrl + "/" + VocabularyApplication.mVersionCode);
            mUpdate.setText("有新版本");
            mVersion.setText(mLocalVersionName);
        }
        else
        {
            mUpdate.setText("已经是最新版本");
            mVersion.setText(mLocalVersionName);
            // This must come after setOnClickListener, because setting a listener makes the view
            // clickable again.
            mUpdate.setClickable(false);
        }
    }
}
