/*
 * Shows the screen reached after a successful registration, with two ways to move on: one button
 * opens the home screen and the other opens the profile-completion screen. onCreate inflates the
 * layout, then findViews binds the views, then initViews attaches the listeners. That order
 * matters because initViews dereferences the buttons that findViews assigns.
 */
package com.telrilio.vocabulary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.telrilio.vocabulary.R;

/**
 * 
 * 注册完成
 * 
 */
public class RegisterDoneActivity extends BaseActivity {
        private Button mCompleteInfoBtn;
	private Button mStartLearnBtn;
        private ImageView mPortrait;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_success_layout);
		findViews();
		initViews();
	}

	private void findViews() {
	    mStartLearnBtn = (Button) findViewById(R.id.register_start_learn_btn);
            mCompleteInfoBtn = (Button) findViewById(R.id.register_complete_info);
            mPortrait = (ImageView) findViewById(R.id.register_successful_portart);
	}

	private void initViews() {
	    mStartLearnBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegisterDoneActivity.this,
                            HomeActivity.class);
                    startActivity(intent);
                    // Finishing right after startActivity leaves the new screen on top and drops
                    // this one, so Back cannot return to the registration result.
                    finish();
                }
            });
	    mCompleteInfoBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegisterDoneActivity.this,
                            CompleteInformationActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
	}
}
