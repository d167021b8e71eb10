/*
 * Recharge tests that reach PayMainActivity either through the balance on the main menu or through
 * More's row 1. From there row 0 opens Alipay and row 1 opens WeChat. PayTask and WeChatPay are
 * switched with static setPaid calls, so the first pay attempt in a test fails and a later one
 * succeeds. Each test checks the orders the server records, the toasts and whether the screens
 * finish. The Alipay test also takes the order string handed to PayTask apart and verifies its
 * SHA1withRSA signature against the server's public key.
 */
package com.privivex.android.umeeting.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.privivex.android.umeeting.model.LogicData;
import com.privivex.android.umeeting.wxpay.WeChatPay;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J21: recharge (PayMain, Alipay, WeChat) from the main menu against the stub server. */
public class RechargeTest extends AppTestCase {

	/** Launcher → main menu → a tap on the balance once its reply shows it. */
	private PayMainActivity payMain() throws Exception {
		MainMenuActivity menu = launchLoggedIn();
		View balance = menu.findViewById(R.id.layoutBalance);
		// The balance gets its click listener only after the balance reply, so a click before that
		// would do nothing.
		waitFor(() -> balance.hasOnClickListeners());
		balance.performClick();
		return next(menu, PayMainActivity.class);
	}

	private void tapRow(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// Unlike a tap with a null view, this passes a real row view, for listeners that read the
		// clicked view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void alipayFromBalance() throws Exception {
		PayMainActivity payMain = payMain();
		assertEquals(USER, text(payMain, R.id.editTextId));
		tapRow(payMain, R.id.listPayMain, 0);
		AliPayActivity ali = next(payMain, AliPayActivity.class);
		click(ali, R.id.buttonMoney1);
		// buttonMoney1 fills in 1000; the server records it as 100000, a factor of 100.
		assertEquals("1000", text(ali, R.id.editTextAmount));
		click(ali, R.id.buttonPay);
		waitForToast("支付失败");
		assertFalse(ali.isFinishing());
		assertEquals(2, server.payOrders().size());
		String[] order = server.payOrders().get(1);
		// order[0] is whatever trade number the server chose, so it is copied from the order
		// itself; index 4 is 0 for Alipay and 1 in the WeChat test.
		assertArrayEquals(new String[] { order[0], USER, USER, "100000", "0" }, order);

		// The order handed to Alipay is the server's, signed with the key pair the server made.
		String info = PayTask.lastPayInfo();
		// The signature value starts right after the seven characters of &sign=", and the signed
		// content is everything before it.
		int at = info.indexOf("&sign=\"");
		String content = info.substring(0, at);
		assertTrue(content.contains("out_trade_no=\"" + order[0] + "\"&subject=\"" + USER + "\""));
		assertTrue(content.contains("total_fee=\"1000.0\""));
		// The signature is URL-encoded in the string, so it is decoded before Base64.
		String sign = URLDecoder.decode(info.substring(at + 7, info.indexOf('"', at + 7)), "UTF-8");
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.getDecoder().decode(server.publicKey()))));
		verifier.update(content.getBytes("UTF-8"));
		assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));

		PayTask.setPaid(true);
		click(ali, R.id.buttonPay);
		waitForToast("支付成功");
		assertTrue(ali.isFinishing());
	}

	@Test
	public void weChatFromMore() throws Exception {
		MainMenuActivity menu = launchLoggedIn();
		click(menu, R.id.item5);
		MoreActivity more = next(menu, MoreActivity.class);
		tapRow(more, R.id.listMore, 1);
		// Built here so that it can be paused and resumed when the WeChat screen closes.
		ActivityController<PayMainActivity> controller = Robolectric.buildActivity(PayMainActivity.class,
				shadowOf(more).getNextStartedActivity()).setup();
		PayMainActivity payMain = controller.get();
		tapRow(payMain, R.id.listPayMain, 1);
		WeChatPayActivity weChat = next(payMain, WeChatPayActivity.class);
		// The second order's columns 3 and 4 hold the recorded amount and the channel flag.
		click(weChat, R.id.buttonMoney0);
		click(weChat, R.id.buttonPay);
		waitForToast("支付失败");
		assertArrayEquals(new String[] { "50000", "1" }, Arrays.copyOfRange(server.payOrders().get(1), 3, 5));
		// After a failed payment, neither the static success flag is set nor the screen finishing.
		assertFalse(LogicData.isWeChatPaySuccess || weChat.isFinishing());

		WeChatPay.setPaid(true);
		click(weChat, R.id.buttonPay);
		waitForToast("支付成功");
		assertTrue(LogicData.isWeChatPaySuccess && weChat.isFinishing());
		// Back on the pay screen, it closes itself once.
		controller.pause().resume();
		assertTrue(payMain.isFinishing());
		assertFalse(LogicData.isWeChatPaySuccess);
	}

	@Test
	public void accountRefusals() throws Exception {
		PayMainActivity payMain = payMain();
		// A single space is refused like an empty account, locally, with the toast shown at once.
		type(payMain, R.id.editTextId, " ");
		tapRow(payMain, R.id.listPayMain, 0);
		assertEquals("请输入帐号", lastToast());
		// An unknown number is refused by the server: no order is recorded and no pay screen is
		// started.
		type(payMain, R.id.editTextId, "13900000000");
		tapRow(payMain, R.id.listPayMain, 1);
		waitForToast("帐号不存在");
		assertTrue(server.payOrders().isEmpty());
		assertNull(shadowOf(payMain).getNextStartedActivity());
	}

	@Test
	public void amountChecksAndRefusedOrder() throws Exception {
		PayMainActivity payMain = payMain();
		tapRow(payMain, R.id.listPayMain, 0);
		AliPayActivity ali = next(payMain, AliPayActivity.class);
		tapRow(payMain, R.id.listPayMain, 1);
		WeChatPayActivity weChat = next(payMain, WeChatPayActivity.class);
		// Input and expected toast pairs, checked on both pay screens in turn.
		String[][] refused = { { "", "金额不能为空" }, { "0", "金额非法" }, { "5元", "金额非法" } };
		for (Activity screen : new Activity[] { ali, weChat }) {
			for (String[] c : refused) {
				// Reset so that lastToast reflects only this attempt.
				ShadowToast.reset();
				type(screen, R.id.editTextAmount, c[0]);
				click(screen, R.id.buttonPay);
				// The input is the failure message, naming the case that failed.
				assertEquals(c[0], c[1], lastToast());
			}
		}

		// The password was changed elsewhere: the server refuses the order, none is recorded.
		server.addAccount(USER, "654321");
		type(ali, R.id.editTextAmount, "10");
		click(ali, R.id.buttonPay);
		waitForToast("用户名或密码错误");
		// The recorded order count does not change.
		assertEquals(2, server.payOrders().size());
		assertFalse(ali.isFinishing());
	}
}
