/*
 * Holds every user-visible text of the client in one shared instance. The constructor fills
 * English defaults, and loadLanguagePack replaces them from language_pack elements of an XML
 * document. The threads in this package read the public fields through getInstance when they need
 * a text, such as the approval prompts built by ApplicationPolicyThread and the disconnected
 * message passed to closeClient. Only texts whose tags appear in an applied pack change; the rest
 * keep what they had.
 */
package com.renmeno.network;

import com.renmeno.clientAPI.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class LanguageStrings
{
    /**
     * Created by the static initializer when the class is loaded, so getInstance never returns
     * null.
     */
    private static LanguageStrings instance;
    /**
     * Each public field below can be replaced by exactly one tag in loadLanguagePack, for example
     * connectedMsg by connected and disconnectedMsg by dissconnected.
     */
    public String connectedMsg;
    public String disconnectedMsg;
    public String httpConnectErrorMsg;
    public String requestRejectedMsg;
    public String tcpConnectErrorMsg;
    public String generalErrorMsg;
    public String apnNotFoundErrorMsg;
    public String apnErrorMsg;
    public String resolveErrorMsg;
    public String mustUpdateMsg;
    public String canUpdateMsg;
    public String pinCodePrompt;
    public String disconnectPrompt;
    public String roamingMsg;
    public String openMsg;
    public String pauseMsg;
    public String resumeMsg;
    public String retryButton;
    public String exitButton;
    public String changeApnButton;
    public String installEnablementMsg;
    public String installEnablementDirectMsg;
    public String clickNotificationMsg;
    /**
     * okButton through hideButton take their text from the btn_ tags of the same meaning, such as
     * btn_ok and btn_hide.
     */
    public String okButton;
    public String cancelButton;
    public String disconnectButton;
    public String chatButton;
    public String aboutButton;
    public String pauseButton;
    public String resumeButton;
    public String hideButton;
    /**
     * statusLabel through meLabel come from the lbl_ tags, for example lbl_status and lbl_me.
     */
    public String statusLabel;
    public String initLabel;
    public String connectingLabel;
    public String connectedLabel;
    public String unexpectedDisconnectLabel;
    public String disconnectLabel;
    public String errorLabel;
    public String updateLabel;
    public String sendLabel;
    public String meLabel;
    public String pasteTextMsg;
    /**
     * Heading of the resource prompt in ApplicationPolicyThread, placed after the quoted
     * application name. approveMsg closes that prompt.
     */
    public String allowResourcesMsg;
    public String approveMsg;
    /**
     * Used for applications that need approval by id, followed by a line break and the application
     * name.
     */
    public String approveAppAccessMsg;
    /**
     * Resource labels listed as bullets in the resource prompt. Each appears only when the
     * application uses that resource and its level is not 1.
     */
    public String smsLabel;
    public String contactsLabel;
    public String cameraLabel;
    public String calendarLabel;
    public String galleryLabel;
    /**
     * Notice shown on the first refusal or denial. sessionDisabledPasswordMsg replaces it when a
     * password field first takes focus, and allowPasswordMsg is the approval text while that field
     * has focus.
     */
    public String sessionDisabledMsg;
    public String sessionDisabledPasswordMsg;
    public String allowPasswordMsg;
    public String noDisclaimerTitle;
    public String noDisclaimerMsg;
    public String drawOverlayTitle;
    public String drawOverlayMsg;

    /**
     * English defaults, so every text can be used before any language pack is loaded and a pack
     * only needs the tags it changes.
     */
    private LanguageStrings() {
        this.connectedMsg = "Connected";
        this.disconnectedMsg = "Disconnected";
        this.httpConnectErrorMsg = "Http Connection Error";
        this.requestRejectedMsg = "Request Rejected";
        this.tcpConnectErrorMsg = "TCP Connect Error";
        this.generalErrorMsg = "General Error";
        this.apnNotFoundErrorMsg = "Apn Not Found Error";
        this.apnErrorMsg = "Apn Error";
        this.resolveErrorMsg = "Inavlid PIN code prefix";
        this.mustUpdateMsg = "Your client must be updated in order to continue with the session";
        this.canUpdateMsg = "It is recommended that you update your client";
        this.pinCodePrompt = "Enter PIN code:";
        this.disconnectPrompt = "Do you wish to disconnect the remote support session?";
        this.roamingMsg = "The device is roaming, connection isn't allowed";
        this.openMsg = "You have activated a remote support application. This application is intended to be used as part of a support session. If you require service please contact your support center";
        this.pauseMsg = "Session suspended, no private data is being sent";
        this.resumeMsg = "Session resumed";
        this.retryButton = "Retry";
        this.exitButton = "Exit";
        this.changeApnButton = "Change APN";
        this.installEnablementMsg = "You must first install an extra component to enable remote control";
        this.installEnablementDirectMsg = "Direct";
        this.clickNotificationMsg = "Please select and approve the 'Remote Control Request' on the next screen. You may need to roll down the notification bar to see the request.";
        this.okButton = "OK";
        this.cancelButton = "Cancel";
        this.disconnectButton = "Disconnect";
        this.chatButton = "Chat";
        this.aboutButton = "About";
        this.pauseButton = "Pause";
        this.resumeButton = "Resume";
        this.hideButton = "Hide";
        this.statusLabel = "Status";
        this.initLabel = "Initializing";
        this.connectingLabel = "Connecting";
        this.connectedLabel = "Connected";
        this.unexpectedDisconnectLabel = "Unexpected Disconnect";
        this.disconnectLabel = "Disconnect";
        this.errorLabel = "Error";
        this.updateLabel = "Update";
        this.sendLabel = "Send";
        this.meLabel = "Me";
        this.pasteTextMsg = "Text copied to clipboard, long press in the required text field and select Paste";
        this.allowResourcesMsg = "Grants the agent access to the following resources";
        this.approveMsg = "Please approve";
        this.approveAppAccessMsg = "Approve agents access to the following application:";
        this.smsLabel = "SMS";
        this.contactsLabel = "Contacts";
        this.cameraLabel = "Camera";
        this.calendarLabel = "Calendar";
        this.galleryLabel = "Gallery";
        this.sessionDisabledMsg = "Remote control session is disabled for current application";
        this.sessionDisabledPasswordMsg = "Remote control session is disabled for password input";
        this.allowPasswordMsg = "Approve the agent's access to the password field";
        this.noDisclaimerTitle = "No disclaimer";
        this.noDisclaimerMsg = "The remote control session is not allowed to start without a disclaimer";
        this.drawOverlayTitle = "Let the application to be on top";
        this.drawOverlayMsg = "Application requires \"Draw overlay\" permission.";
    }

    /**
     * Returns the one instance. loadLanguagePack changes its fields in place instead of creating a
     * new object, so callers that keep the instance see later loads.
     */
    public static LanguageStrings getInstance() {
        return LanguageStrings.instance;
    }

    /**
     * Applies matching packs to this instance. The language must not be null, because it is
     * lower-cased first. Matching ignores case, so FR matches a pack whose language text is fr.
     */
    public final void loadLanguagePack(final Document document, final XmlParser xmlParser, final String language) {
        final String requestedLanguage = language.toLowerCase();
        // Packs are visited in document order. Only matching ones change fields, and a pack that
        // does not match is skipped whole.
        final NodeList languagePacks = document.getElementsByTagName("language_pack");
        for (int i = 0; i < languagePacks.getLength(); ++i) {
            // The i-th language element in the whole document gives the language of the i-th pack,
            // so the two are paired by position, not by nesting.
            final String packLanguage = xmlParser.getNodeText(document.getElementsByTagName("language").item(i)).toLowerCase();
            // The requested pack and the English pack are applied, in document order, so keys
            // that a later pack omits keep the earlier pack's text.
            if (packLanguage.compareTo(requestedLanguage) == 0 || packLanguage.compareTo("en") == 0) {
                // Only direct children of the pack are read, and each child's tag selects one
                // field.
                final NodeList childNodes = languagePacks.item(i).getChildNodes();
                for (int j = 0; j < childNodes.getLength(); ++j) {
                    // getLocalName is null for nodes built without namespace support, so the node
                    // name stands in for it.
                    String localName = childNodes.item(j).getLocalName();
                    if (localName == null) {
                        localName = childNodes.item(j).getNodeName();
                    }
                    final String tagName = localName.trim();
                    final String value = xmlParser.getNodeText(childNodes.item(j));
                    // Tags are compared exactly and case-sensitively. A tag that matches no
                    // branch, including text nodes between elements, changes nothing, and a tag
                    // repeated in a pack leaves the last value.
                    if (tagName.compareTo("connected") == 0) {
                        this.connectedMsg = value;
                    }
                    else if (tagName.compareTo("requestDrowOverlayTitle") == 0) {
                        // The two overlay tags set the title and message texts for the
                        // draw-overlay request.
                        this.drawOverlayTitle = value;
                    }
                    else if (tagName.compareTo("requestDrowOverlayMessage") == 0) {
                        this.drawOverlayMsg = value;
                    }
                    else if (tagName.compareTo("dissconnected") == 0) {
                        // This text is the one passed to closeClient by CheckConnectionThread and
                        // DelayedDisconnectThread.
                        this.disconnectedMsg = value;
                    }
                    else if (tagName.compareTo("httpConnectError") == 0) {
                        this.httpConnectErrorMsg = value;
                    }
                    else if (tagName.compareTo("httpReject") == 0) {
                        this.requestRejectedMsg = value;
                    }
                    else if (tagName.compareTo("socketConnetError") == 0) {
                        this.tcpConnectErrorMsg = value;
                    }
                    else if (tagName.compareTo("error") == 0) {
                        // error sets the generic error text, while errorLabel comes from lbl_error
                        // instead.
                        this.generalErrorMsg = value;
                    }
                    else if (tagName.compareTo("apnNotFoundError") == 0) {
                        this.apnNotFoundErrorMsg = value;
                    }
                    else if (tagName.compareTo("apnError") == 0) {
                        this.apnErrorMsg = value;
                    }
                    else if (tagName.compareTo("resolveError") == 0) {
                        // resolveError sets the text about the PIN code prefix, kept apart from
                        // the pinCode prompt text.
                        this.resolveErrorMsg = value;
                    }
                    else if (tagName.compareTo("mustUpdate") == 0) {
                        this.mustUpdateMsg = value;
                    }
                    else if (tagName.compareTo("canUpdate") == 0) {
                        this.canUpdateMsg = value;
                    }
                    else if (tagName.compareTo("pinCode") == 0) {
                        this.pinCodePrompt = value;
                    }
                    else if (tagName.compareTo("disconnectMsg") == 0) {
                        this.disconnectPrompt = value;
                    }
                    else if (tagName.compareTo("roaming") == 0) {
                        this.roamingMsg = value;
                    }
                    else if (tagName.compareTo("open") == 0) {
                        this.openMsg = value;
                    }
                    else if (tagName.compareTo("pause") == 0) {
                        this.pauseMsg = value;
                    }
                    else if (tagName.compareTo("resume") == 0) {
                        this.resumeMsg = value;
                    }
                    else if (tagName.compareTo("btn_retry") == 0) {
                        this.retryButton = value;
                    }
                    else if (tagName.compareTo("btn_exit") == 0) {
                        this.exitButton = value;
                    }
                    else if (tagName.compareTo("btn_apn") == 0) {
                        this.changeApnButton = value;
                    }
                    else if (tagName.compareTo("msg_install_enablement") == 0) {
                        this.installEnablementMsg = value;
                    }
                    else if (tagName.compareTo("msg_install_enablement_direct") == 0) {
                        // msg_install_enablement_direct is a separate text from
                        // msg_install_enablement, with Direct as its default.
                        this.installEnablementDirectMsg = value;
                    }
                    else if (tagName.compareTo("msg_click_on_notification") == 0) {
                        this.clickNotificationMsg = value;
                    }
                    else if (tagName.compareTo("btn_ok") == 0) {
                        this.okButton = value;
                    }
                    else if (tagName.compareTo("btn_cancel") == 0) {
                        this.cancelButton = value;
                    }
                    else if (tagName.compareTo("btn_disconnect") == 0) {
                        this.disconnectButton = value;
                    }
                    else if (tagName.compareTo("btn_chat") == 0) {
                        this.chatButton = value;
                    }
                    else if (tagName.compareTo("btn_about") == 0) {
                        this.aboutButton = value;
                    }
                    else if (tagName.compareTo("btn_pause") == 0) {
                        this.pauseButton = value;
                    }
                    else if (tagName.compareTo("btn_resume") == 0) {
                        this.resumeButton = value;
                    }
                    else if (tagName.compareTo("btn_hide") == 0) {
                        this.hideButton = value;
                    }
                    else if (tagName.compareTo("lbl_status") == 0) {
                        this.statusLabel = value;
                    }
                    else if (tagName.compareTo("lbl_init") == 0) {
                        this.initLabel = value;
                    }
                    else if (tagName.compareTo("lbl_connecting") == 0) {
                        this.connectingLabel = value;
                    }
                    else if (tagName.compareTo("lbl_connected") == 0) {
                        this.connectedLabel = value;
                    }
                    else if (tagName.compareTo("lbl_unexpected_disconnect") == 0) {
                        this.unexpectedDisconnectLabel = value;
                    }
                    else if (tagName.compareTo("lbl_disconnect") == 0) {
                        this.disconnectLabel = value;
                    }
                    else if (tagName.compareTo("lbl_error") == 0) {
                        this.errorLabel = value;
                    }
                    else if (tagName.compareTo("lbl_update") == 0) {
                        this.updateLabel = value;
                    }
                    else if (tagName.compareTo("lbl_me") == 0) {
                        this.meLabel = value;
                    }
                    else if (tagName.compareTo("lbl_send") == 0) {
                        this.sendLabel = value;
                    }
                    else if (tagName.compareTo("paste_text") == 0) {
                        this.pasteTextMsg = value;
                    }
                    else if (tagName.compareTo("allow_msg1") == 0) {
                        // allow_msg1 to allow_msg3 and the allow_ resource tags feed the prompts
                        // built in ApplicationPolicyThread.
                        this.allowResourcesMsg = value;
                    }
                    else if (tagName.compareTo("allow_msg2") == 0) {
                        this.approveMsg = value;
                    }
                    else if (tagName.compareTo("allow_msg3") == 0) {
                        this.approveAppAccessMsg = value;
                    }
                    else if (tagName.compareTo("allow_sms") == 0) {
                        this.smsLabel = value;
                    }
                    else if (tagName.compareTo("allow_contacts") == 0) {
                        this.contactsLabel = value;
                    }
                    else if (tagName.compareTo("allow_camera") == 0) {
                        this.cameraLabel = value;
                    }
                    else if (tagName.compareTo("allow_calendar") == 0) {
                        this.calendarLabel = value;
                    }
                    else if (tagName.compareTo("allow_gallery") == 0) {
                        this.galleryLabel = value;
                    }
                    else if (tagName.compareTo("session_disabled") == 0) {
                        // session_disabled and session_disabled_password set the notices shown
                        // when the policy thread blocks an application or a password field.
                        this.sessionDisabledMsg = value;
                    }
                    else if (tagName.compareTo("session_disabled_password") == 0) {
                        this.sessionDisabledPasswordMsg = value;
                    }
                    else if (tagName.compareTo("allow_password") == 0) {
                        this.allowPasswordMsg = value;
                    }
                    else if (tagName.compareTo("no_disclaimer_title") == 0) {
                        this.noDisclaimerTitle = value;
                    }
                    else if (tagName.compareTo("no_disclaimer") == 0) {
                        this.noDisclaimerMsg = value;
                    }
                }
            }
            // Stopping at the first requested pack means packs after it, even English ones, are
            // never applied. For packs fr then en with fr requested, only fr is used and its
            // missing tags keep the constructor defaults. With en requested, the first en pack
            // ends the loop. When no pack has the requested language, every en pack is applied in
            // turn.
            if (packLanguage.compareTo(requestedLanguage) == 0) {
                break;
            }
        }
    }
    
    static {
        // Runs once when the class is initialised, before any getInstance call can return.
        LanguageStrings.instance = new LanguageStrings();
    }
}
