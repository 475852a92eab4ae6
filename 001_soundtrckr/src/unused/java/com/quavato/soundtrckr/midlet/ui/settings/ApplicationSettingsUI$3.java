/*
 * Toggles the location-sharing choice. Each press flips the owner's reported flag and sets the
 * button's pressed look to match, and the release hands the new value to the controller.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.ui.UIController;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class ApplicationSettingsUI$3
  implements MouseListener
{
  private final ApplicationSettingsUI owner;

  ApplicationSettingsUI$3(ApplicationSettingsUI owner)
  {
    this.owner = owner;
  }

  public void mouseDoubleClick(MouseEvent event)
  {
  }

  public void mouseDown(MouseEvent event)
  {
    if (owner.reported)
      owner.reported = false;
    else {
      owner.reported = true;
    }
    owner.locationButton.setPressed(owner.reported);
  }

  public void mouseUp(MouseEvent event)
  {
    // The value is stored on release, so a press alone changes only the screen's own state.
    UIController.setReported(owner.reported);
  }
}
