package quaneria;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import util.gui.RadioButtonIF;
import util.gui.UserInvokes;

public class RadioButtonImpl extends ButtonImpl implements RadioButtonIF {

	private final AtomicBoolean selected =
		new AtomicBoolean(false);
	
	public RadioButtonImpl(String text) {
		super(text);
	}
	
	@Override
	public boolean isSelected() {

		return selected.get();
	}

	@Override
	@UserInvokes
	public void setSelected(boolean selected) {

		// Marks the button busy only when some listener will get the event; the event below is
		// sent even when the value does not change.
		if (getActionListeners().length > 0){
			
			setBusy();
		}

		this.selected.set(selected);
			
		ActionEvent evt =
			new ActionEvent(this, 0, "setSelected");
		
		notifyListeners(evt);
	}


}
