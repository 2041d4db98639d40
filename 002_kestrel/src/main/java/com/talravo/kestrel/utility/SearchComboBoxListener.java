package com.talravo.kestrel.utility;

import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.ComboBox;

/**
 * Filters an editable combo box's items down to those whose text holds what is typed in its
 * editor, ignoring case. Made anew on each key release; it keeps the full list under a filter.
 */
public class SearchComboBoxListener<T> {

    public SearchComboBoxListener(ComboBox<T> comboBox) {
        String typedText = comboBox.getEditor().getText() == null ? "" : comboBox.getEditor().getText();
        String search = typedText.toLowerCase();
        ObservableList<T> items = comboBox.getItems();
        FilteredList<T> filteredItems;
        if (items instanceof FilteredList) {
            filteredItems = (FilteredList<T>) items;
        } else {
            filteredItems = new FilteredList<>(items);
            comboBox.setItems(filteredItems);
        }
        filteredItems.setPredicate(item -> comboBox.getConverter().toString(item).toLowerCase().contains(search));
        // Changing the items can reset the editor, so the typed text is put back.
        if (!typedText.equals(comboBox.getEditor().getText())) {
            comboBox.getEditor().setText(typedText);
            comboBox.getEditor().positionCaret(typedText.length());
        }
        // Shown anew, so the list takes the size of the filtered items.
        comboBox.hide();
        if (!filteredItems.isEmpty()) {
            comboBox.show();
        }
    }
}
