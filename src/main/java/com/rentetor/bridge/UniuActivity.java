/*
 * Acts as a launch gate in front of BridgeActivity. On Android 12 (API 31) and above it requires
 * READ_PHONE_STATE: when the permission is already granted, or once it is granted, it starts
 * BridgeActivity and finishes itself. A first denial asks again, while a second denial or an empty
 * result shows a toast and exits the process. Below API 31 it forwards straight away.
 */
package com.rentetor.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class UniuActivity extends Activity {
        /**
         * Counts denials within this activity instance, so a recreated activity starts again from
         * zero.
         */
        int deniedCount = 0;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        //版本大于等于12时要申请权限进入游戏
                        //检查是否之前已经赋予权限了
                        int state = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                        // The permission is already granted, for example on a later launch, so no
                        // dialog is shown.
                        if( state == PackageManager.PERMISSION_GRANTED ) {
                                //表示已经获取了电话权限授权，直接后续的操作

                                Intent intent = new Intent(this, BridgeActivity.class);
                                startActivity(intent);
                                // finish() removes this gate from the back stack, so pressing Back
                                // in BridgeActivity does not return here.
                                finish();
                        }else {
                                //还没获取到授权项，开始请求系统授权
                                //参数：Activity|String array|int
                                //Activity 不用说了，至于String array，则为权限字符串数组，最后的int则为在OnRequestPermissionsResult中的请求码，来区别是哪个权限操作
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1024);
                        }

                }
                else{

                        // Before Android 12 no runtime permission check happens here at all.
                        Intent intent = new Intent(this, BridgeActivity.class);
                        startActivity(intent);
                        finish();
                }

        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Request code 1024 ties this result to the requests made in this class; other
                // codes are ignored after the super call.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                //表示申请请求码
                if (requestCode == 1024) {
                        // An empty grantResults array, as when the request is interrupted, counts
                        // as a refusal and exits without a retry.
                        if (grantResults.length > 0) {
                                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent(this, BridgeActivity.class);
                                        startActivity(intent);
                                        finish();
                                }else{

                                // deniedCount lets the user refuse exactly once. The first
                                // denial shows a toast and asks again; the second one exits.
                                if( deniedCount < 1){
                                        // The new request uses the same code 1024, so its answer
                                        // comes back through this same method.
                                        ++deniedCount;
                                        Toast.makeText(this, "Please agree phone permission, otherwise the game will not work properly", Toast.LENGTH_SHORT).show();
                                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1024);

                                }else{
                                        Toast.makeText(this, "You disagree with permission. The game is exiting", Toast.LENGTH_SHORT).show();

                                        // new Handler() binds to the main thread's looper here.
                                        // The 2000 ms delay gives the short toast time to appear
                                        // before System.exit(0) ends the process.
                                        new Handler().postDelayed(new Runnable() {
                                                public void run() {

                                                        System.exit(0);
                                                }
                                        }, 2000);

                                }
                                }
                        }else {
                                Toast.makeText(this, "You disagree with permission. The game is exiting", Toast.LENGTH_SHORT).show();

                                // Same delayed exit as in the second-denial branch.
                                new Handler().postDelayed(new Runnable() {
                                        public void run() {

                                                System.exit(0);
                                        }
                                }, 2000);
                        }
                }
        }
}
