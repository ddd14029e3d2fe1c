/*
 * Hosts the signed-in home screen: a drawer whose rows open password reset, about, a logout
 * confirmation and avatar selection, and a content area that swaps between a main and a device
 * fragment. initData shows the stored phone and avatar and starts MainService, which onDestroy
 * stops before clearing BaseData. Each resume runs MQConfig.alarm and a room request whose failure
 * shows a network toast. Changing the avatar is a chain of activity results: a camera or gallery
 * result starts a crop, and the crop result is compressed to JPEG, uploaded, shown in the drawer
 * image and posted over EventBus.
 */
package com.newland.wisdomhome.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.model.response.DeviceCountResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.net.mq.MQConfig;
import com.newland.wisdomhome.service.MainService;
import com.newland.wisdomhome.ui.dialog.ToastDialog;
import com.newland.wisdomhome.ui.fragment.DeviceFragment;
import com.newland.wisdomhome.ui.fragment.MainFragment;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Home screen with a drawer, two tabs (main and device), and avatar change by camera or gallery,
 * then crop, compress and upload. Request codes 1 (camera), 2 (gallery) and UCrop.REQUEST_CROP
 * (crop) must stay distinct and match onActivityResult.
 */
public class MainActivity extends BaseActivity {

    public DrawerLayout drawerLayout;
    RadioButton radioMain, radioDevice;
    TextView textPhone;
    Fragment mainFragment, deviceFragment;
    CircleImageView circleimgright;

    /**
     * Camera output location chosen in goCamera. The camera result is matched to this field, not
     * to its intent, so onActivityResult passes this value to the crop.
     */
    private Uri uri;
    /**
     * Path of the cropped file. It is set when the crop starts and read later by compressImage(),
     * whose compressed copy is uploaded.
     */
    private String cropaddr;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        drawerLayout = findViewById(R.id.drawerMain);
        radioMain = findViewById(R.id.radioMain);
        radioDevice = findViewById(R.id.radioDevice);
        textPhone = findViewById(R.id.textPhone);
        circleimgright = findViewById(R.id.circleimgright);

        // Both fragments are created once and reused, so each tab switch replaces the content with
        // the same instance instead of building a new one.
        mainFragment = new MainFragment();
        deviceFragment = new DeviceFragment();
        switchView(mainFragment);
        radioMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("cxy","cc");
                switchView(mainFragment);
            }
        });
        radioDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("cxy","cc3");
                switchView(deviceFragment);
            }
        });
        // Tapping the surrounding row also checks the radio button, so the radio state matches the
        // fragment shown; tapping the radio itself changes its state on its own.
        findViewById(R.id.linearMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("cxy","ccll");
                radioMain.setChecked(true);
                switchView(mainFragment);
            }
        });
        findViewById(R.id.linearDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("cxy","ccll33");
                radioDevice.setChecked(true);
                switchView(deviceFragment);
            }
        });

        findViewById(R.id.linearSetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ResetActivity.class));
            }
        });
        findViewById(R.id.linearAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AboutActivity.class));
            }
        });
        findViewById(R.id.linearBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastDialog toastDialog = new ToastDialog(activity, "确定要退出登录？", true);
                toastDialog.show();
            }
        });
        // Builds an untitled picker dialog each time. List position 0 starts the camera and any
        // other position starts the gallery, and the dialog is dismissed before either launches.
        findViewById(R.id.linearSetPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_select);
                ListView listSelect = dialog.findViewById(R.id.listSelect);
                listSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        if (position == 0) {
                            goCamera();
                        } else {
                            goPhotoAlbum();
                        }
                    }
                });
                dialog.show();
            }
        });
        LogUtil.e("qwasd","create");
    }

    /**
     * Back opens the home screen instead of calling super, so this activity is not finished and
     * onDestroy's cleanup does not run from Back.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
    @Override
    protected void initData() {
        textPhone.setText(BaseData.userPhone);
        LogUtil.e("cxyp",BaseData.avatar);
        // The avatar is fetched from the server by name with Glide's memory and disk caches both
        // skipped, so an image uploaded under the same name is loaded again rather than served
        // from cache.
        Glide.with(activity).load(ApiContent.BASE_URL+ApiContent.AVATAR+"?avatar="+BaseData.avatar).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(circleimgright);
        startService(new Intent(context, MainService.class));
    }

    /**
     * Replaces the content container with the given fragment. If that fragment is already added,
     * as when its tab is already shown, nothing is committed, so repeated taps do nothing.
     */
    public void switchView(Fragment to) {
        if (!to.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, to)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service started in initData, then calls BaseData.resetDate so the shared
        // session values are reset when this screen ends.
        stopService(new Intent(context, MainService.class));
        BaseData.resetDate();
        LogUtil.e("qwasd","onDestroy");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.e("qwasd","onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e("qwasd","onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both calls run on every resume, including the return from the camera, gallery and crop
        // screens, not only on first start.
        MQConfig.alarm(context);
        ping();
    }


    /**
     * Uses the room request as a reachability check: the response is only logged, and any error
     * shows the network toast. The subscription goes into disposables like the other requests of
     * BaseActivity subclasses.
     */
    public void ping() {
        disposables.add(ApiContent.getRooms()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<DeviceCountResponse>() {
            @Override
            public void onNext(DeviceCountResponse response) {
                LogUtil.e("cxy", new Gson().toJson(response));
                response.getCode();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.toastCustom(context,"未能连接至服务端，请检查网络。");
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.e("qwasd","onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e("qwasd","onPause");
    }

    /**
     * Any app that handles ACTION_PICK for images may answer. Its result comes back with request
     * code 2, and the picked image's Uri is in data.getData().
     */
    private void goPhotoAlbum() {
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, 2);
    }

    /**
     * The camera writes its full image to userphoto.png at the external storage root. On Android N
     * and later a FileProvider content Uri under the app's authority is used instead of a file
     * Uri, and the read-grant flag is added to the intent.
     */
    private void goCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "userphoto.png");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.newland.wisdomhome.fileprovider", cameraSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(cameraSavePath);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    /**
     * Starts the crop of uri into cropphoto.png with aspect ratio x:y and returns that path. The
     * result comes back with request code UCrop.REQUEST_CROP.
     */
    public String startUCrop(Activity activity, Uri uri, float x, float y) {
        /*拿到uri后就可以对图片进行操作了*/

        File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "cropphoto.png");
        // This local, not the field, holds the path here; onActivityResult stores the returned
        // value in the field.
        String cropaddr = cropFile.getAbsolutePath();
        LogUtil.e("cxz", "裁剪图片后的路径：" + cropaddr);
        Uri desUri = Uri.fromFile(cropFile);//返回的结果存放的地址
        UCrop uCrop = UCrop.of(uri, desUri);
        //创建出UCrop.Options，用来设置裁剪图片的UI

        UCrop.Options options = new UCrop.Options();

        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);

        // Hides UCrop's bottom control bar, so the crop is adjusted by gestures and the free-style
        // frame set below.
        options.setHideBottomControls(true);

        //设置标题栏的颜色
        options.setToolbarColor(ActivityCompat.getColor(activity, R.color.colorPrimary));
        //设置状态栏的颜色
        options.setStatusBarColor(ActivityCompat.getColor(activity, R.color.colorPrimary));

        //允许自由调整裁剪框
        options.setFreeStyleCropEnabled(true);
        //使用配置好UI的option
        uCrop.withOptions(options);
        //裁剪比例
        uCrop.withAspectRatio(x, y);
        // The crop result arrives later in onActivityResult. The path can be returned now because
        // the destination file name is fixed.
        uCrop.start(activity, UCrop.REQUEST_CROP);
        return cropaddr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results both start a 16:9 crop. The camera image is read from the uri
        // field, and the gallery image from the result intent.
        if (requestCode == 1 && resultCode == RESULT_OK) {  //拍照
            LogUtil.e("cxz1", "拍照返回图片路径:" + uri);
            cropaddr = startUCrop(activity, uri, 16, 9);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            LogUtil.e("cxz2", "拍照返回图片路径:" + data.getData());
            cropaddr = startUCrop(activity, data.getData(), 16, 9);
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {  /*UCrop裁剪后成功的回调，返回截取到的图片uri*/
            Uri uc = UCrop.getOutput(data);
            LogUtil.e("cxyz,", "uc:" + uc);
            // The drawer image and the EventBus message use the local compressed file right away;
            // they do not wait for the upload's response.
            String postaddr=compressImage();
                ApiContent.updateAvatar(postaddr)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableObserver<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse response) {
                                LogUtil.e("cxyp", new Gson().toJson(response));
                                if (response.getCode() == 200) {
                                    ToastUtils.toast(context,"上传成功！");
                                } else {
                                    ToastUtils.toast(context, response.getMsg());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.toastCustom(context, "未能连接至服务端，请检查网络。");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            Glide.with(activity).load(postaddr).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(circleimgright);
            // Subscribers get a string made of "setphoto:" and the compressed file's absolute
            // path.
            EventBus.getDefault().post("setphoto:"+postaddr);
        } else if (resultCode == UCrop.RESULT_ERROR) {   //UCrop裁剪过程中的错误回调，返回错误信息
            final Throwable cropError = UCrop.getError(data); /*UCrop裁剪错误的回调，返回Throwable*/
            ToastUtils.toast(context, "裁剪失败：" + cropError.getMessage());
        }
        // Every result, handled above or not, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 压缩图片
     **/
    public String compressImage() {
        // Decodes the cropped file at cropaddr and re-encodes it as JPEG at quality 80 into
        // compressphoto.png, overwriting the previous copy. Returns that file's absolute path, or
        // null if opening or writing the file throws IOException.
        File currFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "compressphoto.png");
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(cropaddr);
            FileOutputStream fos = new FileOutputStream(currFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            LogUtil.e("cxz", "压缩完成后的图片地址：" + currFile.getAbsolutePath());
            return currFile.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e("cxz", e.toString());
            e.printStackTrace();
        }
        return null;
    }
}
