/*
 * Multi-mode content fragment fixed to the pattern grid type.
 */
package cn.zenrevik.ui.quku;

public class PatternContentFragment extends BaseMultiModeFragment {

	public PatternContentFragment() {
		super();
	}
	
	@Override
	public QukuGridType getType() {
		return QukuGridType.PATTERN_GRID;
	}
	
}
