package hk.alvanor.printerdemo.util;

import android.content.Context;

import hk.alvanor.printer.Printer;
import hk.alvanor.printerdemo.R;

public final class ReceiptFormatter {

	int language = ReceiptFormatter.Language.ENGLISH;
	private String[] labels = null;

	public ReceiptFormatter(Context context, int language) {
		this.language = language;
		switch (language) {
		case ReceiptFormatter.Language.ENGLISH:
			this.labels = context.getResources().getStringArray(R.array.ENG);
			break;
		case ReceiptFormatter.Language.TRADITIONAL_CHINESE:
			this.labels = context.getResources().getStringArray(R.array.CHT);
			break;
		case ReceiptFormatter.Language.SIMPLIFIED_CHINESE:
			this.labels = context.getResources().getStringArray(R.array.CHS);
			break;
		case ReceiptFormatter.Language.JAPANESE:
			this.labels = context.getResources().getStringArray(R.array.JP);
			break;
		}
	}

	public final void printReceipt(Printer printer, boolean... options) {
		switch (printer.model) {
			case PUM02UB:
			case PUD76E:
			case PUC28CR:
			case PU58S:
				final int compensation = language!=Language.ENGLISH?2:0;
				int leftWidth = 12;
				int rightWidth = 12;
				switch (printer.model) {
					case PUM02UB:
					case PUC28CR:
					case PU58S:
						if (options[0]) {
							printer.setAlignment(Printer.Alignment.CENTER);
							printer.printHeader();
						}
						break;
					default:
						leftWidth = rightWidth = 16;
						break;
				}
				printer.setAlignment(Printer.Alignment.LEFT);
				printer.newLine();
				switch (printer.model) {
					case PUM02UB:
					case PUC28CR:
					case PU58S:
						printer.printText(labels[0] + "  " + PrintUtils.timestamp());
						break;
					default:
						printer.printText(labels[0] + spaces(leftWidth - labels[0].length()) + PrintUtils.timestamp());
						break;
				}
				printer.newLine();
				printer.printText("");
				printer.newLine();
				switch (printer.model) {
					case PUM02UB:
					case PUC28CR:
					case PU58S:
						printer.printText("--------------------------------");
						break;
					default:
						printer.printText("----------------------------------------");
						break;
				}
				printer.newLine();
				printer.printText(labels[1]);
				printer.printText(spaces(leftWidth - labels[1].length()) + labels[2]);
				printer.printText(spaces(rightWidth - labels[2].length()) + "");
				printer.newLine();
				printer.printText(labels[3]);
				printer.newLine();
				printer.newLine();
				printer.printText(labels[4]);
				printer.printText(spaces(leftWidth - labels[4].length()) + labels[5]);
				printer.printText(spaces(rightWidth - labels[5].length()) + "");
				printer.newLine();
				printer.printText(labels[6]);
				printer.newLine();
				printer.newLine();
				switch (printer.model) {
					case PUM02UB:
					case PUC28CR:
					case PU58S:
						printer.printText("--------------------------------");
						break;
					default:
						printer.printText("----------------------------------------");
						break;
				}
				printer.newLine();
				printer.printText(spaces(leftWidth) + labels[7]);
				printer.printText(spaces(rightWidth - compensation - labels[7].length()) + "");
				printer.newLine();
				printer.printText(spaces(leftWidth) + labels[8]);
				printer.printText(spaces(rightWidth - compensation - labels[8].length()) + "");
				printer.newLine();
				printer.printText(spaces(leftWidth) + labels[9]);
				printer.printText(spaces(rightWidth - compensation - labels[9].length()) + "");
				printer.newLine();
				switch (printer.model) {
					case PUM02UB:
					case PUC28CR:
					case PU58S:
						printer.printText(spaces(leftWidth) + "====================");
						break;
					default:
						printer.printText(spaces(leftWidth) + "========================");
						break;
				}
				printer.newLine();
				printer.printText(spaces(leftWidth) + labels[10]);
				printer.printText(spaces(rightWidth - compensation - labels[10].length()) + "");
				printer.newLine();
				printer.printText(spaces(leftWidth) + labels[11]);
				printer.printText(spaces(rightWidth - compensation - labels[11].length()) + "");
				printer.newLine();
				switch (printer.model) {
					case PUM02UB:
					case PUC28CR:
					case PU58S:
						if (options[1]) {
							printer.setAlignment(Printer.Alignment.CENTER);
							printer.printFooter();
						}
						if (options[2]) {
							printer.feedLines(2);
							printer.printBarcode("", Printer.Alignment.CENTER);
							if (printer.model == Printer.PrinterModel.PUC28CR)
								printer.feedLines(9);
						}
						printer.feedLines(printer.model == Printer.PrinterModel.PUC28CR ? 6 : 3);
						printer.send(true);
						return;
					default:
						printer.feedLines(6);
						printer.send(true);
						return;
				}
			default:
				final int compensationDefault = language!=Language.ENGLISH?2:0;
				if (options[0]) {
					printer.setAlignment(Printer.Alignment.CENTER);
					printer.printHeader();
				}
				printer.setAlignment(Printer.Alignment.LEFT);
				printer.newLine();
				printer.printText(labels[0] + spaces(24 - labels[0].length()) + PrintUtils.timestamp());
				printer.newLine();
				printer.printText("");
				printer.newLine();
				printer.printText("------------------------------------------------");
				printer.newLine();
				printer.printText(labels[1]);
				printer.printText(spaces(24 - labels[1].length()) + labels[2]);
				printer.printText(spaces(14 - labels[2].length()) + "");
				printer.newLine();
				printer.printText(labels[3]);
				printer.newLine();
				printer.newLine();
				printer.printText(labels[4]);
				printer.printText(spaces(24 - labels[4].length()) + labels[5]);
				printer.printText(spaces(14 - labels[5].length()) + "");
				printer.newLine();
				printer.printText(labels[6]);
				printer.newLine();
				printer.newLine();
				printer.printText("------------------------------------------------");
				printer.newLine();
				printer.printText(spaces(24) + labels[7]);
				printer.printText(spaces(14 - compensationDefault - labels[7].length()) + "");
				printer.newLine();
				printer.printText(spaces(24) + labels[8]);
				printer.printText(spaces(14 - compensationDefault - labels[8].length()) + "");
				printer.newLine();
				printer.printText(spaces(24) + labels[9]);
				printer.printText(spaces(14 - compensationDefault - labels[9].length()) + "");
				printer.newLine();
				printer.printText(spaces(24) + "=======================");
				printer.newLine();
				printer.printText(spaces(24) + labels[10]);
				printer.printText(spaces(14 - compensationDefault - labels[10].length()) + "");
				printer.newLine();
				printer.printText(spaces(24) + labels[11]);
				printer.printText(spaces(14 - compensationDefault - labels[11].length()) + "");
				printer.newLine();
				if (options[1]) {
					printer.setAlignment(Printer.Alignment.CENTER);
					printer.printFooter();
				}
				if (options[2]) {
					printer.feedLines(2);
					printer.printBarcode("", Printer.Alignment.CENTER);
				}
				if (!(options[1] && options[2]))
					printer.feedLines(3);
				printer.feedLines(3);
				break;
		}
		printer.send(true);
	}

	private static String spaces(int length) {
		return (new String(new char[length])).replace('\u0000', ' ');
	}

	public static final class Language {

		public static final int ENGLISH = 1;
		public static final int TRADITIONAL_CHINESE = 2;
		public static final int SIMPLIFIED_CHINESE = 3;
		public static final int JAPANESE = 4;

		private static final int[] VALUES = { ENGLISH, TRADITIONAL_CHINESE, SIMPLIFIED_CHINESE, JAPANESE };

		public static int[] values() {
			return VALUES.clone();
		}

		protected Language() {}

	}

}
