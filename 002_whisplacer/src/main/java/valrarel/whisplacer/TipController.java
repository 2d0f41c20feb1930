/*
 * Shows the tip-of-the-day dialog. On first use, under a lock, it copies every key and value of
 * the tips resource bundle into properties and builds the model and view once. Later calls reuse
 * them. The dialog opens only when the model holds at least one tip.
 */
package valrarel.whisplacer;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import org.jdesktop.swingx.JXTipOfTheDay;
import org.jdesktop.swingx.tips.TipLoader;
import org.jdesktop.swingx.tips.TipOfTheDayModel;

class TipController {

	private static TipOfTheDayModel totdModel;
	private static JXTipOfTheDay totdView;

	private static Object lock = new Object();

	public static void showTips(JFrame parentComponent) {
		synchronized (lock) {
			if (totdModel == null || totdView == null) {
				Properties tips = new Properties();
				try {
					ResourceBundle tipsBundle = ResourceBundle.getBundle("valrarel.whisplacer.tips");
					Enumeration<String> rbKeys = tipsBundle.getKeys();
					while (rbKeys.hasMoreElements()) {
						String key = rbKeys.nextElement();
						String val = tipsBundle.getString(key);
						tips.put(key, val);
					}
				} catch (MissingResourceException mre) {
					// A missing bundle leaves the properties empty. The model is still built from
					// them, and the count check below decides whether anything is shown.
					mre.printStackTrace();
				}
				totdModel = TipLoader.load(tips);
				totdView = new JXTipOfTheDay(totdModel);
			}
		}
		if (totdView != null && totdModel != null && totdModel.getTipCount() > 0) {
			// The dialog is shown outside the lock, so the lock covers only the one-time setup.
			totdView.showDialog(parentComponent);
		}
	}

}
