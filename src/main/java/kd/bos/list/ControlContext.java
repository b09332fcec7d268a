package kd.bos.list;

import java.util.HashMap;
import java.util.Map;

// Minimal placeholder until the version of helper "listsel" (the owner) is copied in.
public class ControlContext {

    private final Map<String, ExtendedFlexDimensions> extendedFlexDimensionsList = new HashMap<>();

    public Map<String, ExtendedFlexDimensions> getExtendedFlexDimensionsList() {
        return extendedFlexDimensionsList;
    }
}
