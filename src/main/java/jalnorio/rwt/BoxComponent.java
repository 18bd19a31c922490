/*
 * Places an AWT component inside the box tree: the component is added straight to the panel, each
 * move or resize of this box is passed on to it, and AWT events are swallowed, with only a
 * MuscatEvent reaching the base handling.
 */
package jalnorio.rwt;

import java.awt.Component;
import java.awt.Event;

/**
 * Box类的组件包含
 * java.awt的组件 ，并不负责任何绘图工作。绘图工作由
 * java.awt的组件来完成。
 */
public class BoxComponent extends Box {

	Component component;
	
	public BoxComponent(Component component, BoxPanel parentBoxPanel) {
		transparent = true;
		this.component = component;
		this.parentBoxPanel = parentBoxPanel;
		parentBoxPanel.add(component);
	}
 
	public void resize(int w, int h) {
		super.resize(w, h);
		component.resize(w, h);
		component.invalidate();
	}
 
	public void reshape(int x, int y, int w, int h) {
		super.reshape(x, y, w, h);
		move(x, y);
		resize(w, h);
	}
	
	/**
	 *     此重载方法将容器中的偏移坐标和 Box本身的坐标一起转换为绝对定位，实际上
	 * 就是把 box 所在的所有容器的坐标累加在一起，相当于getAbsolute()的功能。
	 */
 
	public void move(int x, int y) {
		super.move(x, y);
		BoxContainer bc = parentBoxContainer;
		while (bc != null) {
			x += bc.x;
			y += bc.y;
			bc = bc.parentBoxContainer;
		}
		// The component lives in the panel, not in the containers, so it needs panel coordinates:
		// a box at (5, 5) in a container at (10, 20) with no parent goes to (15, 25).
		component.move(x, y);
	}
	
	/**
	 * 忽略实际的 event 的事件
	 */
 
	public boolean handleEvent(Event event) {
		if (event instanceof MuscatEvent) {
			return super.handleEvent(event);
		}
		return true;
	}
 
}
