/*
 * Profile edit menu opened from the profile page. It starts the nickname and password screens,
 * passing the received tel to the password screen, and can log the user out after a confirmation
 * dialog. Communication back to the profile page goes through the shared Utils.isNeedRefresh flag
 * and the stored user id, not through result data.
 */
package com.calsazo.fengtaiwhxf.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.login.SetPasswordActivity;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.utils.Utils;

public class PersonalEditActivity extends BaseActivity{
    String tel = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personaledit);
        // tel is the user name that the profile page read from the server; it may be empty if that
        // request has not finished.
        if(getIntent() != null)
            tel = getIntent().getStringExtra("tel");
    }
    public void personaledit(View view) {
        switch(view.getId()){
            case R.id.personaledit_backbtn:
                PersonalEditActivity.this.finish();
                break;
            case R.id.personal_editname:
                // Raised before opening the nickname editor so that the profile page refetches
                // when it is shown again.
                Utils.isNeedRefresh = true;
                Intent editname = new Intent(PersonalEditActivity.this,EditNickNameActivity.class);
                startActivity(editname);
                break;
            case R.id.personal_editpassword:
                Intent editpassword = new Intent(PersonalEditActivity.this,SetPasswordActivity.class);
                editpassword.putExtra("tel",tel);
                startActivity(editpassword);
                break;
            case R.id.personal_exit:
                showDialog();
                break;
        }
    }

    private void showDialog(){
        //提示窗
        new AlertDialog.Builder(PersonalEditActivity.this)
                .setTitle("")
                .setMessage("退出登录")
                .setCancelable(true)
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //关闭此页面，返回主页面
                        Utils.setLoginStatus(PersonalEditActivity.this,false);
                        Utils.setLoginUserId(PersonalEditActivity.this,"");
                        Utils.isNeedRefresh = true;
                        Intent intent = new Intent();
                        PersonalEditActivity.this.setResult(RESULT_OK, intent);
                        PersonalEditActivity.this.finish();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
