/*
 * Lists the property view's section categories, and each constant overrides toString with its
 * display title.
 */
package com.brarovia.tad.tools.qml.ui.pv;

/**
 * Declaration order fixes ordinal() and the order of values(), so reordering constants changes
 * anything that relies on either.
 */
public enum PVCategory {

	GENERAL {
		public String toString() {
			return "General";
		}
	},
	MULTISELECTION {
		public String toString() {
			return "Multiselection";
		}
	},
	SETTINGS {
		public String toString() {
			return "Settings";
		}
	},
	IMAGESOURCE {
		public String toString() {
			return "Image Source";
		}
	},
	APPEARANCE {
		public String toString() {
			return "Appearance";
		}
	},
	MARGINS {
		public String toString() {
			// The doubled ampersand shows as one literal ampersand in SWT widget text, where a
			// single ampersand marks a mnemonic.
			return "Margins && Sizes";
		}
	},
	LAYOUT {
		public String toString() {
			return "Layout";
		}
	},
	TRANSFORMS {
		public String toString() {
			return "Transforms";
		}
	},
	MISCELLANEOUS {
		public String toString() {
			return "Miscellaneous";
		}
	};
}
