/*
 * Drives each PayShop subclass the way the game does: setUpGame fills UserData, the Tools extra
 * bundle and PaymentConfig, shop() adds one Goods priced 6.0 and calls enterShop, and pay() pays
 * with the shared handler and drains the main looper. Each handler message lands in answers as
 * "arg1:obj", so tests assert on answers and on the latest ShadowToast text.
 */
package com.telrelix.payshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lt.game.NetConstant;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.skymobi.pay.sdk.SkyPayServer;
import com.telrelix.Tools.PaymentCfgData;
import com.telrelix.Tools.R;
import com.telrelix.Tools.PaymentConfig;
import com.telrelix.Tools.Tools;
import com.telrelix.paytype.skypaynewlib.SkyNewHelpler;
import com.telrelix.paytype.skypaynewlib.SkyPayNewActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lt.update.LauncherTestBase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each shop as the game calls it: goods and user set, enterShop, then pay with a handler. */
@RunWith(RobolectricTestRunner.class)
public class PayShopTest extends LauncherTestBase {
	/**
	 * An empty list means the shop sent no answer.
	 */
	private final List<String> answers = new ArrayList<String>();
	/**
	 * Bound to the main looper, so messages only arrive while the test idles it, which is why
	 * pay() and runUntil idle.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			answers.add(msg.arg1 + ":" + msg.obj);
		}
	};
	private Activity activity;

	@Before
	public void setUpGame() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// order-7 and uid-1 are what later shows in toasts and in the user extra of the screen
		// SJ360Shop starts.
		UserData.getInstant().set("order-7", "uid-1", "app-1", "inst-1", "r", 10f, "金币");
		Bundle extra = new Bundle();
		// player-1 is what the JuLeGameShop test expects on the activity's intent, and the user
		// whose balance the stub server is given in the paid test.
		extra.putString("USER_ID", "player-1");
		extra.putString("GAME_ID", "game-1");
		Tools.setExtra(extra);
		PaymentConfig.getInstance().setPaymentCfgData(new PaymentCfgData("cp", "game", "1.0", "secret", "merchant-1", "channel-1", "http://127.0.0.1/notify"));
	}

	@After
	public void answerUnpaid() {
		// Both answers are static, so a paid answer set by one test would otherwise carry into the
		// next.
		SkyPayServer.setAnswerPaid(false);
		MiCommplatform.setOnlineAnswer(MiCommplatform.PAY_CANCELLED);
	}

	/**
	 * Generic so callers keep the concrete type and can set its reserve fields after enterShop,
	 * before paying.
	 */
	private <T extends PayShop> T shop(T shop) {
		shop.goodsList.add(new Goods(6.0f, "60", "30000001", "e1", "e2"));
		shop.enterShop(activity);
		return shop;
	}

	private void pay(PayShop shop, int goodsId) {
		shop.pay(activity, goodsId, null, null, handler, 1, 2);
		// One idle runs what pay posted; shops whose answer waits on the stub server use runUntil
		// instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastAnswer() {
		return answers.get(answers.size() - 1);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void anZhiPaysThroughItsSdk() {
		pay(shop(new AnZhiShop()), 0);
		assertTrue(toast().contains("order-7") && toast().contains("6.0"));
	}

	@Test
	public void baiduPaysTheExchangeThroughDuoku() {
		BaiduDKShop baidu = shop(new BaiduDKShop());
		baidu.reserve3 = "10,12";
		baidu.reserve4 = "8";
		assertTrue(baidu.pay(activity, 0, null, null, handler, 1, 2));
		assertTrue(toast().contains("order-7") && toast().contains("10 金币"));
	}

	@Test
	public void cmmmOrdersTheChargePointAndShowsTheBillingResult() {
		// isinit is static, so clear it to keep the result independent of which test ran before.
		CMMMShop.isinit = false;
		CMMMShop mm = new CMMMShop();
		mm.reserve1 = "mm-app";
		pay(shop(mm), 0);
		assertEquals("计费失败，代码：401", toast());
		// The billing failure shows only as a toast: no answer reaches the handler.
		assertTrue(answers.isEmpty());
	}

	@Test
	public void downJoyOpensItsPaymentDialog() {
		pay(shop(new DownJoyShop()), 0);
		assertTrue(toast().contains("order-7") && toast().contains("6.0"));
		assertTrue(answers.isEmpty());
	}

	@Test
	public void juLeChecksTheUserThenOpensRecharge() throws Exception {
		JuLeGameShop jule = shop(new JuLeGameShop());
		jule.reserve1 = NetConstant.SERVER_URL + "/jule/check";
		jule.pay(activity, 0, null, null, handler, 1, 2);
		// The user check is a request to the stub server's /jule/check path, so wait with
		// runUntil.
		runUntil(() -> !answers.isEmpty());
		// The stub server has no balance for player-1 in this test, giving the
		// insufficient-balance prompt; paidAnswersReachTheShopsSuccessMessages sets one.
		assertEquals("1:P宝不足,即将进入聚乐游戏充值界面", lastAnswer());
		assertEquals("聚乐游戏充值替身：充值界面", toast());
		assertEquals("player-1", activity.getIntent().getStringExtra("USER_ID"));
	}

	@Test
	public void miPaysOnlineAndReportsCancelAndFailure() {
		MiShop mi = shop(new MiShop());
		pay(mi, 0);
		assertTrue(toast().contains("order-7") && toast().contains("米币 6"));
		// Cancel and failure both report arg1 0, told apart only by text.
		assertEquals("0:取消支付", lastAnswer());
		MiCommplatform.setOnlineAnswer(MiCommplatform.PAY_FAILED);
		pay(mi, 0);
		assertEquals("0:支付失败", lastAnswer());
	}

	@Test
	public void sj360FetchesTheOrderThenOpensThe360Screen() throws Exception {
		SJ360Shop qihoo = shop(new SJ360Shop());
		qihoo.reserve1 = NetConstant.SERVER_URL + "/360/order";
		qihoo.reserve2 = "http://127.0.0.1/notify";
		qihoo.pay(activity, 0, null, null, handler, 1, 2);
		runUntil(() -> !answers.isEmpty());
		Intent screen = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals("60", screen.getStringExtra("amount"));
		assertEquals("uid-1", screen.getStringExtra("qihoo_user_id"));
		assertEquals("app-1-1", screen.getStringExtra("app_order_id"));
		assertEquals("2:", lastAnswer());

		// a reply without the order fields stops with the error, and no earlier order opens the 360 screen
		qihoo.reserve1 = NetConstant.SERVER_URL + "/update";
		qihoo.pay(activity, 0, null, null, handler, 1, 2);
		// The first answer is still in the list, so wait for a second one.
		runUntil(() -> answers.size() > 1);
		assertEquals("1:无法获取订单信息,请重试", lastAnswer());
		// getNextStartedActivity already removed the first screen, so null means the failed order
		// started nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sj91LogsInThenPaysCoins() {
		SJ91Shop sj91 = shop(new SJ91Shop());
		pay(sj91, 0);
		String left = "1:您退出了支付界面，如付费完成请稍后查询充值结果";
		// The first pay gives two answers: the login cancel, then the message for leaving the pay
		// screen.
		assertEquals(Arrays.asList("1:取消账号登录", left), answers);
		assertTrue(toast().contains("order-7"));
		pay(sj91, 0);
		assertEquals(left, lastAnswer());
		assertEquals(4, answers.size());
	}

	@Test
	public void skyThirdSignsTheOrderAndReportsTheUnpaidAnswer() {
		SkyThridShop sky = shop(new SkyThridShop());
		sky.reserve3 = "sky-app";
		sky.reserve4 = "sms";
		pay(sky, 0);
		assertEquals("1:接口斯凯付费调用成功", answers.get(1));
		assertEquals("1:付费失败！原因：" + SkyPayServer.USER_CANCELLED, lastAnswer());
	}

	@Test
	public void ucPaysAndReportsTheUserLeaving() {
		pay(shop(new UCShop()), 0);
		assertTrue(toast().contains("order-7"));
		assertEquals("1:您退出了支付界面,如果支付已经完成,请稍后进行查询", answers.get(0));
		assertEquals("2:", lastAnswer());
	}

	@Test
	public void skyPayScreenSignsTheOrderAndShowsTheAnswer() {
		// The screen is built directly rather than through a shop, so give SkyNewHelpler the test
		// handler first.
		SkyNewHelpler.setmHandler(handler);
		Intent order = new Intent(activity, SkyPayNewActivity.class).putExtra("orderId", "order-9").putExtra("gamename", "game")
				.putExtra("merchant_Passwd", "secret").putExtra("merchant_Id", "merchant-1").putExtra("app_Id", "sky-app")
				.putExtra("plantform", "sms").putExtra("price", "6");
		SkyPayNewActivity screen = Robolectric.buildActivity(SkyPayNewActivity.class, order).setup().get();
		assertEquals("付费失败！原因：" + SkyPayServer.USER_CANCELLED, toast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void paidAnswersReachTheShopsSuccessMessages() throws Exception {
		// A balance of 6 matches the 6.0 goods, turning the JuLeGameShop answer into the exchange
		// success.
		server.setBalance("player-1", 6);
		JuLeGameShop jule = shop(new JuLeGameShop());
		jule.reserve1 = NetConstant.SERVER_URL + "/jule/check";
		jule.pay(activity, 0, null, null, handler, 1, 2);
		runUntil(() -> !answers.isEmpty());
		assertEquals("1:游戏币兑换成功", lastAnswer());

		// With the paid answer, reserve4 chooses the text: "sms" and "3rd" give different success
		// messages for the same price.
		SkyPayServer.setAnswerPaid(true);
		SkyThridShop sky = shop(new SkyThridShop());
		sky.reserve4 = "sms";
		pay(sky, 0);
		assertEquals("1:付费成功6元", lastAnswer());
		sky.reserve4 = "3rd";
		pay(sky, 0);
		assertEquals("1:用户第三方付费成功！6元", lastAnswer());

		MiCommplatform.setOnlineAnswer(0);
		shop(new MiShop()).pay(activity, 0, null, null, handler, 1, 2);
		// Earlier answers stay in the list, so wait for one starting with the success text rather
		// than for any answer.
		runUntil(() -> lastAnswer().startsWith("1:支付成功"));
		assertEquals("1:支付成功，请稍后返回游戏查询充值结果", lastAnswer());
	}

	@Test
	public void shopResourcesResolveByNameAndMissingOnesGiveZero() {
		AnZhiShop anzhi = new AnZhiShop();
		assertEquals(com.lt.mssj.bd.R.drawable.payment_anzhi, anzhi.shopIcon);
		assertEquals("安智支付", anzhi.getShopName(activity));
		// The test expects 0 both for the menu type and for an unknown string name.
		assertEquals(0, R.getResourceValue(R.getResource("menu"), "pay"));
		assertEquals(0, R.getResourceValue(R.getResource("string"), "no_such_name"));
	}

	@Test
	public void badGoodsGiveTheShopsErrorMessages() {
		// goodsId 3 is not the goods shop() adds; arg1 is 1 for AnZhiShop and DownJoyShop, 2 for
		// MiShop and CMMMShop.
		pay(shop(new AnZhiShop()), 3);
		assertEquals("1:订单信息有误,支付失败", lastAnswer());
		pay(shop(new DownJoyShop()), 3);
		assertEquals("1:内部错误，请重新登录后再试", lastAnswer());
		pay(shop(new MiShop()), 3);
		assertEquals("2:获取订单信息失败，请稍后再试", lastAnswer());
		CMMMShop.isinit = false;
		pay(shop(new CMMMShop()), 3);
		assertEquals("2:获取订单信息失败，请稍后再试", lastAnswer());
	}
}
