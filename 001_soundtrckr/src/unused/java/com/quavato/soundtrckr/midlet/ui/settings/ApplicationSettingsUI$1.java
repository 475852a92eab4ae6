/*
 * Handles the back button on the application settings screen. The button looks pressed while held,
 * and on release the settings screen is shown for the parent screen.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.ui.UIController;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class ApplicationSettingsUI$1
  implements MouseListener
{
  private final ApplicationSettingsUI owner;

  ApplicationSettingsUI$1(ApplicationSettingsUI owner)
  {
    this.owner = owner;
  }

  public void mouseDoubleClick(MouseEvent event)
  {
  }

  public void mouseDown(MouseEvent event)
  {
    owner.backButton.setPressed(true);
  }

  public void mouseUp(MouseEvent event)
  {
    owner.backButton.setPressed(false);
    UIController.showSettings(ApplicationSettingsUI.parentUIOf(owner));
  }
}
