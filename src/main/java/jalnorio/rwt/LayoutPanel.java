package jalnorio.rwt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Panel;

/**
 * Panel that places its components by relative positions and shows them by layer.
 */
public class LayoutPanel extends Panel {

    /**
     * These are parallel arrays indexed by slot. locations holds 8 ints per slot: x values at 0-3
     * and y values at 4-7.
     */
    private Component components[];
    private byte layers[];
    private int locations[];

    private static final int MAX_COMPONENT_CNT = 40;

    public LayoutPanel() {
        setLayout(null);
        layers = new byte      [MAX_COMPONENT_CNT];
        components = new Component [MAX_COMPONENT_CNT];
        locations = new int       [MAX_COMPONENT_CNT*8];     // 8 location values per component
    }

    /**
     * The first empty slot is taken. Slots are never freed here, so a 41st add runs past the
     * arrays.
     */
    public void add(int layer, Component comp, int xPos, int xShift, int xSize,
                             int xSizeOff, int yPos, int yShift, int ySize, int ySizeOff) {
        // find first free space
        int i = 0;
        while (components[i] != null) i++;
          // set visibility without layoutManager
        layers[i] = (byte)layer;
        components[i] = comp;
        locations[i*8 + 0] = xPos;
        locations[i*8 + 1] = xShift;
        locations[i*8 + 2] = xSize;
        locations[i*8 + 3] = xSizeOff;
        locations[i*8 + 4] = yPos;
        locations[i*8 + 5] = yShift;
        locations[i*8 + 6] = ySize;
        locations[i*8 + 7] = ySizeOff;
        add(comp);
        // Only layer 0 starts visible; showLayer() switches layers.
        if (layer != 0) comp.hide();
    }

    public void layout() {
        Dimension panelSize = size();
        for (int i=0; i<MAX_COMPONENT_CNT; i++)
			if (components[i] != null) {

                // get position
				long xBlock = calculatePos(panelSize.width, i*8);
                long yBlock = calculatePos(panelSize.height, i*8+4);

				// Unpacks calculatePos: position from the high 32 bits, size from the low 32 bits.
				components[i].reshape((int)(xBlock>>32), (int)(yBlock>>32),
                                      (int)(xBlock & 0x00000000ffffffffL),
                                      (int)(yBlock & 0x00000000ffffffffL));
            }
    }

    public void showLayer(int layerId) {
        for (int i=0; i<MAX_COMPONENT_CNT; i++)
            if (components[i] != null)
                if (layers[i] == layerId)
                    components[i].show();
                else if (components[i].isVisible())
                    components[i].hide();
    }

    // returns the position in the high 32 bits and the size in the low 32 bits;
    // start is the index of the component's x or y values in locations
    private long calculatePos(int size, int start) {
        long posG;
        int pos      = locations[start];
        int shiftPos = locations[start+1],
            shiftSize= locations[start+2],
            size1000 = locations[start+3];
        // Negative pos anchors to the far edge with a fixed size of shiftPos. Example: size 500,
        // size1000 100, shiftSize 10, shiftPos 30 gives position 410 and size 30.
        if (pos < 0 ){
            posG = size - size*size1000/1000 - shiftSize - shiftPos;
            size = shiftPos;
        }
		else if (size1000 < 0){
            // Fixed size shiftSize at pos per mille. Example: size 500, pos 200, shiftPos 5 gives
            // position 105.
            posG = size*pos/1000 + shiftPos;
            size = shiftSize;
        }
		else{
            // Stretches between both per-mille edges. Example: size 1000, pos 100, size1000 200,
            // shifts 5 and 10 give position 105 and size 685.
            posG = size*pos/1000 + shiftPos;
            size = size*(1000-pos-size1000)/1000 - shiftPos - shiftSize;
        }
        // size is masked to the low 32 bits, so a negative one leaves the position bits alone.
        return (posG<<32) | (size & 0xffffffffL);
	}

}
