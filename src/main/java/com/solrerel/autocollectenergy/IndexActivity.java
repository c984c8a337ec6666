/*
 * Gates launching an automation script behind a trial-or-paid check that combines a locally stored
 * marker, cloud records kept through Bmob, and an EPay purchase. A tap on the start button checks
 * the marker first, then the remote configuration, then this device's phone record, and finally
 * either runs the script or shows a dialog. The dialog lets the user pay now or, while the trial
 * lasts, keep using the app. Fields such as uniqueId, objectId, price and trialDays are filled by
 * earlier callbacks and read by later ones, so pay() only works after changeVolume() has run. An
 * update check runs separately when the activity is created.
 */
package com.solrerel.autocollectenergy;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.solrerel.autocollectenergy.entity.TbConfiguration;
import com.solrerel.autocollectenergy.entity.TbPhone;
import com.solrerel.autocollectenergy.entity.TbUpdate;
import com.solrerel.autocollectenergy.launch.GlobalProjectLauncher;
import com.solrerel.autocollectenergy.utils.Constants;
import com.solrerel.autocollectenergy.utils.SpUtils;
import com.solrerel.autocollectenergy.utils.StringUtils;
import com.solrerel.autocollectenergy.utils.ToastUtils;
import com.solrerel.autocollectenergy.views.CustomDialog;
import com.fentadex.sdk.EPay;
import com.fentadex.sdk.bean.QueryOrderModel;
import com.fentadex.sdk.enums.EPayResult;
import com.fentadex.sdk.listener.PayResultListener;
import com.fentadex.sdk.listener.QueryOrderListener;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class IndexActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Holds the most recently shown dialog; button listeners dismiss through this field, so a
	 * newer dialog replaces the reference an older one would use.
	 */
	private CustomDialog mDialog;

	private String uniqueId = "";

	private String objectId = "";

	/**
	 * Default amount passed to EPay, replaced when the configuration record has a non-null price.
	 */
	private Integer price = 500;

	/**
	 * Trial length in days, replaced when the configuration record has a non-null value.
	 */
	private Integer trialDays = 30;

	public static final String EXTRA_LAUNCH_SCRIPT = "launch_script";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both SDKs are initialized before any query or payment call can run from the button or
		// the update check.
		Bmob.initialize(this.getApplicationContext(), "YOUR_BMOB_APP_ID");
		EPay.getInstance(this.getApplicationContext()).init("YOUR_EPAY_APP_KEY",
				"YOUR_EPAY_SECRET", "YOUR_EPAY_APP_ID", "baidu");
		initView();
		// Runs on every creation and does not depend on the start button.
		checkForUpdate();
	}

	private void initView()
	{
		setContentView(R.layout.activity_index);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		startButton = findViewById(R.id.btn_start);
		startButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every menu item opens the settings screen, whichever one was chosen.
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
		return true;
	}

	private Button startButton;

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_start:
				call();
				break;
		}
	}

	private void call()
	{
		checkIsPaid();
	}


	private void runScript()
	{
		// Runs the launcher off the UI thread so a long launch does not freeze the activity.
		new Thread(() -> GlobalProjectLauncher.getInstance().launch(this)).start();
	}

	/**
	 * 检查是否已经支付过
	 */
	private void checkIsPaid()
	{
		String isPaidKey = SpUtils.getString(this, "paid_key", "");
		// A matching stored marker skips every network check, so a device that paid once starts
		// the script offline.
		if (StringUtils.isNotBlank(isPaidKey) && "8*^G6CMy@G$F^joA".equals(isPaidKey))
		{
			runScript();
		}
		else
		{
			getConfiguration();
		}
	}

	/**
	 * 获取价格等配置信息
	 */
	private void getConfiguration()
	{
		final BmobQuery<TbConfiguration> query = new BmobQuery<TbConfiguration>("TbConfiguration");
		// Picks the newest configuration row for this package; an empty result leaves the defaults
		// in place and goes on to the device check.
		query.addWhereEqualTo("packageName", this.getPackageName());
		query.order("-updatedAt");
		query.setLimit(1);
		query.findObjects(new FindListener<TbConfiguration>()
		{
			@Override
			public void done(List<TbConfiguration> object, BmobException e)
			{
				if (e == null)
				{
					if (object.size() > 0)
					{
						TbConfiguration temp = object.get(0);
						if (temp != null)
						{
							// A matching isOpenPay value makes every device count as paid, and the
							// marker is saved so later taps skip the network.
							if ("&c@$3e!#bgHQBd^5".equals(temp.getIsOpenPay()))
							{
								SpUtils.put(IndexActivity.this, "paid_key", "8*^G6CMy@G$F^joA");
								runScript();
								return;
							}
							if (temp.getPrice() != null)
							{
								price = temp.getPrice();
							}
							if (temp.getTrialDays() != null)
							{
								trialDays = temp.getTrialDays();
							}
						}
					}
					// Reached only when no open-pay marker matched, after any price or trial
					// overrides have been applied.
					changeVolume();
				}
				else
				{
					//失败
					ToastUtils.showLongToast(IndexActivity.this, "当前网络不可用,请检查你的网络设置");
				}
			}
		});

	}

	/**
	 * 获取设备唯一标识符
	 *
	 * @return
	 */
	private String getUniqueId()
	{
		String uniqueId = "";
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Without the phone-state permission, or with no telephony service, the method returns an
		// empty string and changeVolume stops with a toast.
		if (tm != null && ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			final String tmDevice, tmSerial, androidId;
			// Prefixing with "" turns a null result into the text "null", so hashCode still works.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();

			androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);

			// The high 64 bits come from the Android ID hash. The low 64 bits are built from the
			// device ID hash shifted up 32 bits, ORed with the sign-extended SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32)
					| tmSerial.hashCode());
			uniqueId = deviceUuid.toString();
		}
		return uniqueId;
	}

	/**
	 * 查询设备的支付状态与试用期
	 */
	private void changeVolume()
	{
		uniqueId = getUniqueId();
		if (StringUtils.isBlank(uniqueId))
		{
			ToastUtils.showLongToast(this, "设备id为空");
		}
		else
		{
			final BmobQuery<TbPhone> query = new BmobQuery<TbPhone>("TbPhone");
			query.addWhereEqualTo("uniqueId", uniqueId);
			query.findObjects(new FindListener<TbPhone>()
			{
				@Override
				public void done(List<TbPhone> object, BmobException e)
				{
					if (e == null)
					{
						// With no record yet, a new one is saved with first-run set to now and
						// paid set to false, which starts the trial and runs the script right
						// away.
						if (object == null || object.size() == 0)
						{
							TbPhone phone = new TbPhone(uniqueId, new BmobDate(new Date()), false);
							phone.save(new SaveListener<String>()
							{
								@Override
								public void done(String s, BmobException e)
								{
									if (e == null)
									{
										if (StringUtils.isNotBlank(s))
										{
											// Kept so a later successful payment can update this
											// same record.
											objectId = s;
											runScript();
										}
									}
									else
									{
										ToastUtils.showLongToast(IndexActivity.this, "当前网络不可用,请检查你的网络设置");
									}
								}
							});
						}
						else
						{
							if (object.size() > 0)
							{
								// Only the first match is read if several records share the ID.
								boolean isPaid = object.get(0).isPaid();
								objectId = object.get(0).getObjectId();
								if (isPaid)
								{
									SpUtils.put(IndexActivity.this, "paid_key", "8*^G6CMy@G$F^joA");
									runScript();
								}
								else
								{
									String startRunDate = object.get(0).getFirstRun().getDate();
									long currentTime = System.currentTimeMillis();
									long longTrailDays = trialDays.longValue();
									long timeStamp = BmobDate.getTimeStamp(startRunDate);
									// With 30 days this is 30 × 86,400,000 = 2,592,000,000 ms,
									// added to the first-run timestamp.
									long maxDays = longTrailDays * 3600 * 24 * 1000;
									long trialEndTime = timeStamp + maxDays;
									if (trialEndTime < currentTime)
									{
										//试用期结束后提示购买
										showPayDialog("您的试用期已到期！请支付！");
									}
									else
									{
										// The whole days left are rounded down. For example, 36
										// hours left gives 1 and 20 hours left gives 0, which
										// shows the "about to expire" text.
										long remainDays = Math.abs(
												(trialEndTime - currentTime) / (1000 * 3600 * 24));
										if (remainDays > 0)
											showCustomDialog("您处于试用期！试用期还有" + remainDays + "天！");
										else
											showCustomDialog("您处于试用期！试用期即将到期！");
									}
								}
							}
						}
					}
					else
					{
						//失败
						ToastUtils.showLongToast(IndexActivity.this, "当前网络不可用,请检查你的网络设置");
					}
				}
			});
		}
	}

	/**
	 * 提示是否购买
	 */
	private void showCustomDialog(String msgContent)
	{
		// Offers both paying and continuing the trial; continuing runs the script with nothing
		// recorded.
		mDialog = new CustomDialog(IndexActivity.this, "提示", msgContent, "立即支付",
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mDialog.dismiss();
						pay();
					}
				}, "继续试用", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
				runScript();
			}
		});
		mDialog.setCanotBackPress();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * 提示是否购买
	 */
	private void showPayDialog(String msgContent)
	{
		// Has only the pay button, so an expired trial leaves no way to run the script except
		// paying.
		mDialog = new CustomDialog(IndexActivity.this, "提示", msgContent, "立即支付",
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mDialog.dismiss();
						pay();
					}
				});
		mDialog.setCanotBackPress();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * 支付
	 */
	private void pay()
	{
		String title = "自动收取能量";
		String description = "支付";
		// A 36-character UUID becomes 32 hex characters; the same value is used as the order ID
		// and the user ID.
		String orderId = uniqueId.replace("-", "");
		Integer PAY_AMOUNT = price;
		String userId = orderId;
		String backPara = "";
		EPay.getInstance(IndexActivity.this).pay(
				title, description, PAY_AMOUNT, orderId, userId, backPara, new PayResultListener()
				{
					@Override
					public void onFinish(Context context, Long payId, String orderId, String userId,
										 EPayResult ePayResult, int index, Integer payAmount)
					{
						EPay.getInstance(context).closePayView();
						// Success is confirmed with a second order query by payId before anything
						// is unlocked. Result codes other than success and fail do nothing.
						if (ePayResult.getCode() ==
								EPayResult.SUCCESS_CODE.getCode())
						{ // 支付成功
							EPay.getInstance(context).queryOrder(payId, new QueryOrderListener()
							{
								@Override
								public void onFinish(boolean isSuccess, String errorMsg, QueryOrderModel payOrderModel)
								{
									if (isSuccess)
									{
										Toast.makeText(IndexActivity.this,
												payOrderModel.getPayStatusMsg(), Toast.LENGTH_LONG).show();
										// The local marker lets later taps skip all network
										// checks.
										SpUtils.put(IndexActivity.this, "paid_key", "8*^G6CMy@G$F^joA");
										runScript();

										//更新支付状态
										if (StringUtils.isNotBlank(objectId))
										{
											TbPhone tbPhone = new TbPhone();
											tbPhone.setPaid(true);
											tbPhone.setPrice(price);
											tbPhone.setTrialDays(trialDays);
											tbPhone.setPaidTime(new BmobDate(new Date()));
											tbPhone.update(objectId, new UpdateListener()
											{
												@Override
												public void done(BmobException e)
												{
												}
											});
										}
									}
									else
									{
										Toast.makeText(IndexActivity.this, errorMsg, Toast.LENGTH_LONG)
												.show();
									}
								}
							});
						}
						else if (ePayResult.getCode() ==
								EPayResult.FAIL_CODE.getCode())
						{ // 支付失败
							Toast.makeText(IndexActivity.this, ePayResult.getMsg(),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * 检查更新
	 */
	private void checkForUpdate()
	{
		//上次检查更新的时间
		SpUtils.getLong(this, Constants.SP_LASTTIME_CHECK_UPDATE, 0L);
		SpUtils.getBoolean(this, Constants.SP_IS_FORCE_UPDATE, false);
		final BmobQuery<TbUpdate> query = new BmobQuery<TbUpdate>("TbUpdate");
		query.addWhereEqualTo("packageName", this.getPackageName());
		query.order("-updatedAt");
		query.setLimit(1);
		query.findObjects(new FindListener<TbUpdate>()
		{
			@Override
			public void done(final List<TbUpdate> object, BmobException e)
			{
				if (e == null)
				{
					if (object.size() > 0)
					{
						TbUpdate update = object.get(0);
						if (update != null)
						{
							int newestVersionCode = update.getNewVersionCode();
							// Compares against the fixed value 203; a record at or above it shows
							// the dialog, otherwise the stored force flag is cleared.
							if (203 <= newestVersionCode)
							{
								boolean isForceUpdate = update.isForceUpdate();
								String message = "发现新版本 v" + update.getNewVersionName() +
										"，请前往应用中心下载以体验最新功能" + (isForceUpdate ?
										"本次更新为强制更新" :
										"本次更新为非强制更新");
								// Both buttons only dismiss the dialog and show a toast; neither
								// starts a download.
								mDialog = new CustomDialog(IndexActivity.this, "更新提示", message, "取消",
										new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												mDialog.dismiss();
												Toast.makeText(IndexActivity.this, "取消更新", Toast.LENGTH_LONG)
														.show();
											}
										}, "确认", new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										mDialog.dismiss();
										Toast.makeText(IndexActivity.this, "正在更新", Toast.LENGTH_LONG)
												.show();
									}
								});
								mDialog.setCanotBackPress();
								mDialog.setCanceledOnTouchOutside(false);
								mDialog.show();
								SpUtils.put(IndexActivity.this, Constants.SP_IS_FORCE_UPDATE, isForceUpdate);
							}
							else
							{
								SpUtils.put(IndexActivity.this, Constants.SP_IS_FORCE_UPDATE, false);
							}
							// The check time is saved only when a record was returned, not on an
							// empty result or a network error.
							SpUtils.put(IndexActivity.this, Constants.SP_LASTTIME_CHECK_UPDATE, System.currentTimeMillis());

						}
					}
				}
				else
				{
					//失败
					ToastUtils.showLongToast(IndexActivity.this, "当前网络不可用,请检查你的网络设置");
				}
			}
		});
	}
}
