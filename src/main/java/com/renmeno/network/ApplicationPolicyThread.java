/*
 * Polls every 1.5 seconds while the session runs and, when the connection state is 32, decides
 * whether the foreground application may be seen and controlled. It takes the strictest level from
 * the session's PermissionPolicy among the resources the application uses. An active
 * password-field rule can override that level. The result is then applied: level 1 clears the
 * block flags, level 2 shows an approval dialog through the container, and level 3 blocks screen
 * and input. Approvals are kept in approvedApplications and refusals in blockedApplication, both
 * on the shared RelayClient, so later passes skip repeated prompts.
 */
package com.renmeno.network;

import com.renmeno.data.AppLogger;
import com.renmeno.data.CtApplication;

final class ApplicationPolicyThread extends Thread
{
    /**
     * Shared session whose flags, sets and container this thread reads and writes on every pass.
     */
    final RelayClient session;
    
    ApplicationPolicyThread(final RelayClient session) {
        this.session = session;
    }
    
    @Override
    public final void run() {
        // The loop ends only when running turns false. An exception in a pass is logged, and the
        // next pass starts at once without the 1500 ms wait.
        while (this.session.running) {
            try {
                // Only state 32 is acted on. In any other state the pass just sleeps, and the
                // block flags stay as they were.
                if (this.session.connectionState.getState() == 32) {
                    final CtApplication application = this.session.applicationManager.getCurrentApplication();
                    if (application == null) {
                        // With no foreground application there is nothing to judge, so the pass
                        // waits and polls again.
                        sleep(1500L);
                        continue;
                    }
                    // Notice shown when access is first denied. The password rule below may
                    // replace it or set it to null.
                    String disabledMessage = LanguageStrings.getInstance().sessionDisabledMsg;
                    String message;
                    int policy;
                    // Applications approved earlier in this session, the client's own package and
                    // applications reported as checked skip the resource check and get level 1
                    // with no message.
                    if (!this.session.approvedApplications.contains(application.packageName) && !application.isOwnPackage() && !application.isChecked()) {
                        // An application whose id is in approvalRequiredIds always asks for approval
                        // (level 2), whatever its resource flags.
                        if (this.session.approvalRequiredIds.contains(application.packageName)) {
                            message = LanguageStrings.getInstance().approveAppAccessMsg + "\r\n" + application.name;
                            policy = 2;
                        }
                        else {
                            // Starts at level 1, so an application that uses none of the flagged
                            // resources ends at level 1 and its prompt lists no resources.
                            final PolicyDecision policyDecision = new PolicyDecision(this);
                            final StringBuffer sb = new StringBuffer();
                            sb.append("<h2>\"");
                            sb.append(application.name);
                            sb.append("\" ");
                            sb.append(LanguageStrings.getInstance().allowResourcesMsg);
                            sb.append("</h2>");
                            sb.append("<div>");
                            // A resource counts only when the application uses it and its level is
                            // not 1. max keeps the strictest, so SMS at 2 and camera at 3 give 3,
                            // and the prompt lists both labels.
                            if (application.usesSms() && this.session.policySettings.hasSmsPolicy()) {
                                apnd(sb, LanguageStrings.getInstance().smsLabel);
                                policyDecision.policy = max(policyDecision.policy, this.session.policySettings.getSmsPolicy());
                            }
                            if (application.usesCamera() && this.session.policySettings.hasCameraPolicy()) {
                                apnd(sb, LanguageStrings.getInstance().cameraLabel);
                                policyDecision.policy = max(policyDecision.policy, this.session.policySettings.getCameraPolicy());
                            }
                            if (application.usesGallery() && this.session.policySettings.hasGalleryPolicy()) {
                                apnd(sb, LanguageStrings.getInstance().galleryLabel);
                                policyDecision.policy = max(policyDecision.policy, this.session.policySettings.getGalleryPolicy());
                            }
                            if (application.usesContacts() && this.session.policySettings.hasContactsPolicy()) {
                                apnd(sb, LanguageStrings.getInstance().contactsLabel);
                                policyDecision.policy = max(policyDecision.policy, this.session.policySettings.getContactsPolicy());
                            }
                            if (application.usesCalendar() && this.session.policySettings.hasCalendarPolicy()) {
                                apnd(sb, LanguageStrings.getInstance().calendarLabel);
                                policyDecision.policy = max(policyDecision.policy, this.session.policySettings.getCalendarPolicy());
                            }
                            sb.append("</div>");
                            sb.append("<div>");
                            sb.append(LanguageStrings.getInstance().approveMsg);
                            sb.append("</div>");
                            policyDecision.message = sb.toString();
                            policy = policyDecision.policy;
                            message = policyDecision.message;
                        }
                    }
                    else {
                        message = null;
                        policy = 1;
                    }
                    // The password-field rule overrides the application decision. While such a
                    // field has focus, its level and message are used. passwordFieldFocused marks that
                    // this happened, so the "disabled" notice is shown only on the first pass.
                    // When focus leaves, the level is reset to 1 once.
                    if (this.session.policySettings.hasPasswordPolicy()) {
                        if (this.session.screenCapture.isPasswordFieldFocused()) {
                            policy = this.session.policySettings.getPasswordPolicy();
                            message = LanguageStrings.getInstance().allowPasswordMsg;
                            if (this.session.passwordFieldFocused) {
                                disabledMessage = null;
                            }
                            else {
                                disabledMessage = LanguageStrings.getInstance().sessionDisabledPasswordMsg;
                            }
                            this.session.passwordFieldFocused = true;
                        }
                        else if (this.session.passwordFieldFocused) {
                            this.session.passwordFieldFocused = false;
                            policy = 1;
                        }
                    }
                    // Levels outside 1 to 3 match no case and leave the previous block state
                    // unchanged.
                    switch (policy) {
                        case 1: {
                            // Clearing blockedApplication means a later refusal shows the disabled
                            // notice again and a later level-2 application is asked again.
                            this.session.blockedApplication = null;
                            this.session.inputBlocked = false;
                            this.session.screenBlocked = false;
                            break;
                        }
                        case 2: {
                            // An application already refused is not asked again until it leaves
                            // the foreground and level 1 clears blockedApplication.
                            if (this.session.blockedApplication != null && application.packageName.equals(this.session.blockedApplication)) {
                                break;
                            }
                            // Input is blocked and the screen left visible before the dialog is
                            // shown.
                            this.session.inputBlocked = true;
                            this.session.container.onApprovalRequest();
                            this.session.screenBlocked = false;
                            if (this.session.container.showApprovalDialog(message)) {
                                this.session.inputBlocked = false;
                                // Recording the package makes the check at the top give level 1
                                // for it on later passes, so the user is not asked again.
                                this.session.approvedApplications.put(application.packageName, application.packageName);
                                this.session.applicationManager.markApproved(application);
                                break;
                            }
                            // Refusal: screen and input stay blocked until a later pass reaches
                            // level 1.
                            this.session.screenBlocked = true;
                            this.session.container.onAccessDenied();
                            // The notice appears only when no application was blocked before, so
                            // moving between refused applications does not repeat it.
                            if (disabledMessage != null && this.session.blockedApplication == null) {
                                this.session.container.showMessage(disabledMessage);
                            }
                            this.session.blockedApplication = application.packageName;
                            break;
                        }
                        case 3: {
                            // Level 3 denies without asking and sets both flags on every pass
                            // while the level stays 3.
                            this.session.screenBlocked = true;
                            this.session.inputBlocked = true;
                            this.session.container.onAccessDenied();
                            if (disabledMessage != null && this.session.blockedApplication == null) {
                                this.session.container.showMessage(disabledMessage);
                            }
                            this.session.blockedApplication = application.packageName;
                            break;
                        }
                        default:
                            break;
                    }
                }
                sleep(1500L);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                AppLogger.warnWithCause("ApplicationPolicyThread.run", ex);
            }
        }
    }
    
    /**
     * Returns the larger value. On a tie both arguments are the same.
     */
    private static int max(final int first, final int second) {
        if (first <= second) {
            return second;
        }
        return first;
    }
    
    /**
     * Appends one bulleted HTML line, such as a bullet, SMS and a line break, to the resource
     * list.
     */
    private static void apnd(final StringBuffer sb, final String str) {
        sb.append("\u2022 ");
        sb.append(str);
        sb.append("<br/>");
    }
}
