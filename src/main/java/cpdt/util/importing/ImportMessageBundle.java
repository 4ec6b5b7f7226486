/*
 * Builds bilingual text by looking up one key in an English and a Canadian French resource bundle
 * and joining the two formatted results with " / ". Import messages come from ImportMessages.
 * Application messages come from ApplicationMessages: getApplicationMessage prefixes them with
 * their key, and getCustomMessage puts them after a CSV0008 or CSV0009 header. All four bundles
 * load once in static initialisers, so a missing bundle fails class initialisation.
 */
package cpdt.util.importing;

import cpdt.util.MessageIdentifier;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ImportMessageBundle {
	private static ResourceBundle enBundle = ResourceBundle.getBundle("ImportMessages", Locale.CANADA, ImportMessageBundle.class.getClassLoader());
	private static ResourceBundle frBundle = ResourceBundle.getBundle("ImportMessages", Locale.CANADA_FRENCH, ImportMessageBundle.class.getClassLoader());

	/**
	 * The English application bundle is requested for Locale.ROOT, not Locale.CANADA as the
	 * English import bundle is.
	 */
	private static ResourceBundle enAppBundle = ResourceBundle.getBundle("cpdt.rule.message.ApplicationMessages", Locale.ROOT, ImportMessageBundle.class.getClassLoader());
	private static ResourceBundle frAppBundle = ResourceBundle.getBundle("cpdt.rule.message.ApplicationMessages", Locale.CANADA_FRENCH, ImportMessageBundle.class.getClassLoader());

	public static String getMessage(ImportMessageId msgId, Object[] params) {
		// A missing key throws MissingResourceException here; only getApplicationMessage catches
		// lookup failures.
		String enMsg = enBundle.getString(msgId.getMessageId());
		String frMsg = frBundle.getString(msgId.getMessageId());
		return MessageFormat.format(enMsg, params) + " / " + MessageFormat.format(frMsg, params);
	}

	public static String getApplicationMessage(MessageIdentifier msgId, Object[] parms) {
		final String appEnMsg, appFrMsg, appEnMsgFmt, appFrMsgFmt;
		try {
			appEnMsgFmt = enAppBundle.getString(msgId.getMessageId());
			appFrMsgFmt = frAppBundle.getString(msgId.getMessageId());
		} catch(Exception e) {
			return e.getLocalizedMessage();
		}
		// With no parameters the raw pattern is used unformatted, so MessageFormat escapes stay as
		// written; for example, "it''s" is not reduced to "it's".
		if (parms == null || parms.length == 0) {
			appEnMsg = appEnMsgFmt;
			appFrMsg = appFrMsgFmt;
		} else {
			appEnMsg = MessageFormat.format(appEnMsgFmt, parms);
			appFrMsg = MessageFormat.format(appFrMsgFmt, parms);
		}
		StringBuilder buf = new StringBuilder();
		// The result reads "(KEY) english / french".
		buf.append('(').append(msgId.getMessageId()).append(") ");
		buf.append(appEnMsg);
		buf.append(" / ");
		buf.append(appFrMsg);
		return buf.toString();
	}

	public static String getCustomMessage(MessageIdentifier customMsgID, Object fieldID, Object[] parms) {
		final String baseEnMsgFmt, baseFrMsgFmt;
		final Object[] baseParms;
		// With a field id, header CSV0008 gets the custom key as argument 0 and the field as
		// argument 1; without one, CSV0009 gets only the key.
		if (fieldID != null) {
			baseEnMsgFmt = enBundle.getString(ImportMessageId.CSV0008.getMessageId());
			baseFrMsgFmt = frBundle.getString(ImportMessageId.CSV0008.getMessageId());
			baseParms = new Object[] {
					customMsgID.getMessageId(),
					fieldID
			};
		} else {
			baseEnMsgFmt = enBundle.getString(ImportMessageId.CSV0009.getMessageId());
			baseFrMsgFmt = frBundle.getString(ImportMessageId.CSV0009.getMessageId());
			baseParms = new Object[] {
					customMsgID.getMessageId()
			};
		}

		String baseEnMsg = MessageFormat.format(baseEnMsgFmt, baseParms);
		String baseFrMsg = MessageFormat.format(baseFrMsgFmt, baseParms);
		
		// Unlike in getApplicationMessage, a missing custom key here is not caught.
		String customEnMsgFmt = enAppBundle.getString(customMsgID.getMessageId());
		String customFrMsgFmt = frAppBundle.getString(customMsgID.getMessageId());
		String customEnMsg, customFrMsg;
		if (parms == null || parms.length == 0) {
			customEnMsg = customEnMsgFmt;
			customFrMsg = customFrMsgFmt;
		} else {
			customEnMsg = MessageFormat.format(customEnMsgFmt, parms);
			customFrMsg = MessageFormat.format(customFrMsgFmt, parms);
		}
		// The output reads "header custom / header custom", with English before French.
		StringBuilder buf = new StringBuilder();
		buf.append(baseEnMsg);
		buf.append(' ');
		buf.append(customEnMsg);
		buf.append(" / ");
		buf.append(baseFrMsg);
		buf.append(' ');
		buf.append(customFrMsg);
		return buf.toString();
	}
}
