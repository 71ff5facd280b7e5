/*
 * Builds a ListMenu form with a map name field, a field for a variable's value and a field for the
 * variable's name. On OK, the named game variable is set to the entered value and the script
 * "/<map>.ms" is loaded. Either button then clears CanvasRegistry and marks the menu closed. The
 * static fields keep the last map and variable names between shows.
 */
package app.game;

import app.game.ui.CanvasRegistry;
import app.game.ui.CommandListener;
import app.game.ui.LabelItem;
import app.game.ui.ListMenu;
import app.game.ui.MenuEntry;
import app.game.ui.TextFieldItem;

public final class SaveMapForm implements CommandListener {

	static ListMenu menu;
	static TextFieldItem mapNameField;
	static TextFieldItem variableField;
	static TextFieldItem inputNameField;
	static LabelItem emptyItem;
	static String mapName = "";
	static String variableName = "gs";
	static MenuEntry backCommand = new MenuEntry("返回", 1);
	static MenuEntry okCommand = new MenuEntry("确定", 6);

	@Override
	public final void commandAction(MenuEntry command) {
		if (command == okCommand) {
			mapName = mapNameField.getText();
			// The name used is taken from inputNameField when OK is pressed. An edited name
			// therefore receives the value, even though the value field was labelled with the
			// earlier name.
			variableName = inputNameField.getText();
			// Empty text gives 0, and non-numeric text gives parseIntOrZero's sentinel.
			int value = ImageEffects.parseIntOrZero(variableField.getText());
			// The variable is set before the script loads, so the script sees the new value.
			GameCanvas.runCommand(variableName, value);
			GameCanvas.loadScript("/" + mapName + ".ms");
		}
		CanvasRegistry.clear();
		GameCanvas.menuOpened = false;
	}

	public final void show(String title) {
		SaveMapForm.menu = new ListMenu(title);
		// With no map name yet, the form shows the value of game variable "d" as text.
		if (mapName.equals("")) {
			mapName = new StringBuilder(String.valueOf(GameCanvas.getVariableValue("d"))).toString();
		}
		mapNameField = new TextFieldItem("MAP", mapName);
		inputNameField = new TextFieldItem("输入变量名", variableName);
		variableField = new TextFieldItem(variableName, new StringBuilder().append(GameCanvas.getVariableValue(variableName)).toString());
		emptyItem = new LabelItem("", "");
		SaveMapForm.menu.addItem(mapNameField);
		SaveMapForm.menu.addItem(variableField);
		SaveMapForm.menu.addItem(inputNameField);
		SaveMapForm.menu.addItem(emptyItem);
		SaveMapForm.menu.addItem(okCommand);
		SaveMapForm.menu.addItem(backCommand);
		SaveMapForm.menu.setListener(this);
		CanvasRegistry.release();
	}
}
