/*
 * Runs once the application's init request arrives: it sets up the Swing look and feel, creates
 * the handlers and panel factories that share the EventContext, puts localized button labels into
 * UIManager, and opens the management window. The constructor binds this handler to
 * InitApplicationRequest, so creating the object is enough to register it. handle runs its steps
 * in a fixed order, and any Exception stops the remaining steps and is stored on the request
 * through setError instead of being thrown. All constants are built once in the static initializer
 * through decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.elrorio.inet.mft.management.client.ThemePreferences;
import com.elrorio.inet.mft.subsystems.audit.syslog.gui.SyslogServicePanelFactory;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptorPanelFactory;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServicePanelFactory;
import com.elrorio.inet.mft.subsystems.authentication.phone.none.NoneServicePanelFactory;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui.PFServicePanelFactory;
import com.elrorio.inet.mft.workflow.actions.CheckEmailAction;
import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPEncryptFileAction;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

class AppInitHandler implements InitApplicationRequest.Handler {

  /**
   * Shared with every object built in registerPanels and with ManagementWindow, and it is also
   * where this handler is bound.
   */
  private final EventContext eventContext;

  public AppInitHandler(EventContext cx) {
    Assert.notNull(cx);

    eventContext = cx;
    // Binding happens inside the constructor, so no separate registration call is needed after new
    // AppInitHandler(cx).
    eventContext.bind(InitApplicationRequest.class, this);
  }

  public void handle(InitApplicationRequest request) {
    try {
      // Set before installLookAndFeel runs, so the property is already in place when UIManager
      // switches look and feel.
      AlloyLookAndFeel.setProperty(lookAndFeelKey, lookAndFeelValue);
      // These defaults apply only to frames and dialogs created afterwards, so they must come
      // before ManagementWindow is built.
      JFrame.setDefaultLookAndFeelDecorated(true);
      JDialog.setDefaultLookAndFeelDecorated(true);
      installLookAndFeel();
      // Factories and handlers are created before ManagementWindow receives the context, so their
      // bindings are already present when the window is built.
      registerPanels();
      putUiResources();
      // Preferences take the theme file path and the four ThemeInfo entries from the static
      // initializer.
      ThemePreferences prefs = new ThemePreferences(themeFilePath, themes);
      // The window is not stored, and nothing in this class keeps a reference to it.
      new ManagementWindow(eventContext, prefs);
    }
    catch (Exception t) {
      request.setError(t);
    }
  }

  @Override
  public String toString() {
    // Returns the fifth decoded constant, not any instance state.
    return strings[4];
  }

  private void installLookAndFeel() {
    try {
      UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
    }
    catch (Exception e) {
      // Checked exceptions from UIManager.setLookAndFeel are wrapped with their message only, so
      // the original cause and its stack trace are dropped before handle reports the error.
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Each object is created and discarded at once, so whatever it contributes must come from its
   * constructor and the shared context.
   */
  private void registerPanels() {
    new ServiceEventHandler(eventContext);
    new ServicePanelFactory(eventContext);
    new DomainPanelFactory(eventContext);
    new HostEvent(eventContext);
    new TransferStatus(eventContext);
    new DirectoryEvent(eventContext);
    new SyslogServicePanelFactory(eventContext);
    new ServiceEventHandler2(eventContext);
    new AuditPanelFactory(eventContext);
    new AuthenticationPanelFactory(eventContext);
    new DatabaseAuthenticationPanelFactory(eventContext);
    new LdapAuthenticationPanelFactory(eventContext);
    new RadiusAuthenticationPanelFactory(eventContext);
    new WindowsAuthenticationPanelFactory(eventContext);
    new NtlmServiceDescriptorPanelFactory(eventContext);
    new KerberosAuthenticationPanelFactory(eventContext);
    new PamAuthenticationServicePanelFactory(eventContext);
    new NoneServicePanelFactory(eventContext);
    new PFServicePanelFactory(eventContext);
    new NotificationPanelFactory(eventContext);
    new StoragePanelFactory(eventContext);
    new NetworkPanelFactory(eventContext);
    new WorkflowPanelFactory(eventContext);
    new TriggerPanelFactory(eventContext);
    new ReportPanelFactory(eventContext);
    new MonitoringPanelFactory(eventContext);
    new KeyManagementPanelFactory(eventContext);
    new SchedulerPanelFactory(eventContext);
    new ClusterPanelFactory(eventContext);
    new LicensePanelFactory(eventContext);
    new TradingPartnerPanelFactory(eventContext);

    // Maps each of the four workflow action classes to the panel class that edits it.
    EventHandlerRegistry registry = new EventHandlerRegistry(eventContext);
    registry.register(PGPDecryptFileAction.class, PGPDecryptFileActionPanel.class);
    registry.register(PGPEncryptFileAction.class, PGPEncryptFileActionPanel.class);
    registry.register(CheckEmailAction.class, CheckEmailActionPanel.class);
    registry.register(SendEmailAction.class, SendEmailActionPanel.class);
  }

  /**
   * Pairs UIManager keys with localized values: strings[2] gets cancel, strings[1] gets ok,
   * strings[3] gets no and strings[0] gets yes.
   */
  private void putUiResources() {
    UIManager.put(strings[2], new StringResource(eventContext, cancelKey).toString());
    UIManager.put(strings[1], new StringResource(eventContext, okKey).toString());
    UIManager.put(strings[3], new StringResource(eventContext, noKey).toString());
    UIManager.put(strings[0], new StringResource(eventContext, yesKey).toString());
  }

  private static final String yesKey;
  private static final String noKey;
  private static final String okKey;
  private static final String cancelKey;
  /**
   * Indices 0 to 3 are UIManager keys used by putUiResources, and index 4 is returned by toString.
   */
  private static final String[] strings;
  private static final String lookAndFeelKey;
  private static final String lookAndFeelValue;
  private static final String themeFilePath;
  private static final ThemeInfo[] themes;
  private static final UIManager.LookAndFeelInfo lookAndFeelInfo;

  static {
    strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars(""))};
    // These two are built straight from char arrays and do not go through decodeString.
    lookAndFeelKey = new String(new char[]{});
    lookAndFeelValue = new String(new char[]{});
    themeFilePath =
            decodeString(toXorChars(""));

    lookAndFeelInfo = new UIManager.LookAndFeelInfo(
        decodeString(toXorChars("")),
        decodeString(toXorChars("")));

    // Each theme is made from two decoded strings, and all four are handed to ThemePreferences.
    themes =
        new ThemeInfo[]{
            new ThemeInfo(
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))),
            new ThemeInfo(decodeString(toXorChars("")),
                decodeString(toXorChars(""))),
            new ThemeInfo(decodeString(toXorChars("")),
                decodeString(toXorChars(""))),
            new ThemeInfo(decodeString(toXorChars("")),
                decodeString(toXorChars("")))
        };

    okKey = decodeString(toXorChars(""));
    yesKey = decodeString(toXorChars(""));
    cancelKey = decodeString(toXorChars(""));
    noKey = decodeString(toXorChars(""));
  }

  // single-character strings get an extra XOR before decoding
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    // For a one-character input, decodeString then also XORs index 0 with 108, so the net mask on
    // that character is 104 ^ 108 = 4.
    if (chars.length == 1) {
      chars[0] ^= 104;
    }
    return chars;
  }

  // XOR-decodes a string constant with a five-value rolling key
  private static String decodeString(char[] encodedChars) {
    // The input array is decoded in place. This is harmless because toCharArray in toXorChars
    // always returns a fresh array.
    char[] decodedChars = encodedChars;
    int i = 0, size = decodedChars.length;
    while (i < size) {
      char c = decodedChars[i];
      // The mask cycles by position: indices 0, 5, 10 use 108; 1, 6 use 26; 2, 7 use 28; 3, 8 use
      // 111; 4, 9 use 104.
      switch (i % 5) {
        case 0:
          c ^= 108;
          break;
        case 1:
          c ^= 26;
          break;
        case 2:
          c ^= 28;
          break;
        case 3:
          c ^= 111;
          break;
        default:
          c ^= 104;
          break;
      }
      decodedChars[i++] = c;
    }
    // Interning makes equal decoded constants share one String instance.
    return new String(decodedChars).intern();
  }

}
