package quaneria;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.SingleSelectionModel;
import javax.swing.event.ChangeListener;

import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.gui.TabbedPaneIF;

public class TabbedPaneImpl 
	extends ContainerImpl 
	implements TabbedPaneIF {

	
	private SingleSelectionModel model;
	
	private final List<ComponentIF> components =
		new ArrayList<ComponentIF>();
	
	private final Map<ComponentIF, String> titles =
		new LinkedHashMap<ComponentIF, String>();
	
	private final Map<ComponentIF, Color> colors =
		new LinkedHashMap<ComponentIF, Color>();
	
	private ComponentIF selected;
	
	public TabbedPaneImpl(){
			
		model =
			new DefaultSingleSelectionModel();
		
		selected = null;
	}
	
	@Override
	public void setModel(SingleSelectionModel model) {

		ComponentFactoryProxy.checkThread();
		this.model = model;
	}

	@Override
	public SingleSelectionModel getModel() {

		ComponentFactoryProxy.checkThread();
		return model;
	}

	@Override
	public void addTab(String title, ComponentIF component) {

		ComponentFactoryProxy.checkThread();
		
		components.add(component);
		// Adding the same component twice appends it twice to the list but keeps one map entry.
		// getTabCount, which counts titles, then falls below the list size, and the later title
		// wins.
		titles.put(component, title);
		colors.put(component, Color.black);
	}



	@Override
	public int getTabCount() {

		ComponentFactoryProxy.checkThread();
		return titles.size();
	}


	@Override
	public String getTitleAt(int index) {
		
		ComponentFactoryProxy.checkThread();
		return titles.get(components.get(index));
	}

	@Override
	public void setForegroundAt(int index, Color foreground) {

		ComponentFactoryProxy.checkThread();
		// An index at or past the list size is ignored, while a negative index throws from
		// List.get.
		if (index < components.size())
			colors.put(components.get(index), foreground);
	}

	@Override
	public Color getForegroundAt(int index) {
		
		ComponentFactoryProxy.checkThread();
		return colors.get(components.get(index));
	}

	@Override
	public void setSelectedComponent(ComponentIF c) {

		ComponentFactoryProxy.checkThread();
		// A component never added through addTab is ignored, and the previous selection stays.
		if (components.contains(c))
			selected = c;
	}

	@Override
	public ComponentIF getSelectedComponentIF() {

		ComponentFactoryProxy.checkThread();
		return selected;
	}

	@Override
	public void setSelectedIndex(int index) {

		ComponentFactoryProxy.checkThread();
		// An index outside the list throws IndexOutOfBoundsException and leaves the selection
		// unchanged.
		selected = components.get(index);
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		
		
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		
		
	}
	
	@Override
	public String toString(){
		
		return "A Tabbed Pane";
	}
}
