/*
 * Describes one group of add-on choices for a menu item. It holds the question text, whether the
 * group is required, how selections are made, how many may be picked, how many are free, and its
 * list of options. The option list starts empty. Some getters are aliases: getRequirement and
 * getType return the same value, as do getMaxSelections and getMaxSelection, and getFreeSelections
 * and getFreeCount.
 */
package com.aldalix.model;

import java.util.ArrayList;

public class ModifierGroup {

    private String menuItemModifierId = "";
    private String name = "";
    private String requirement = "";
    private String selectionType = "";
    /**
     * The total, maximum and free counts are kept as strings as received, so any count comparison
     * must parse them first.
     */
    private String totalOption = "";
    private String maxSelections = "";
    private String freeSelections = "";
    private ArrayList<ModifierOption> options = new ArrayList<>();

    public void setId(String id) {
        this.menuItemModifierId = id;
    }

    public String getMenuItemModifierId() {
        return menuItemModifierId;
    }

    /**
     * The question text is stored as the group's name.
     */
    public void setQuestion(String question) {
        this.name = question;
    }

    public String getName() {
        return name;
    }

    /**
     * The optional-choice value is what getRequirement and getType return.
     */
    public void setOptionalChoice(String optionalChoice) {
        this.requirement = optionalChoice;
    }

    public String getRequirement() {
        return requirement;
    }

    public String getType() {
        return requirement;
    }

    public void setMultiOptionalChoice(String multiOptionalChoice) {
        this.selectionType = multiOptionalChoice;
    }

    public String getSelectionType() {
        return selectionType;
    }

    public void setTotalOption(String totalOption) {
        this.totalOption = totalOption;
    }

    public void setNoChoices(String noChoices) {
        this.maxSelections = noChoices;
    }

    public String getMaxSelections() {
        return maxSelections;
    }

    public String getMaxSelection() {
        return maxSelections;
    }

    public void setNoFreeChoices(String noFreeChoices) {
        this.freeSelections = noFreeChoices;
    }

    public String getFreeSelections() {
        return freeSelections;
    }

    public String getFreeCount() {
        return freeSelections;
    }

    public void setOptions(ArrayList<ModifierOption> options) {
        this.options = options;
    }

    public ArrayList<ModifierOption> getOptions() {
        return options;
    }
}
