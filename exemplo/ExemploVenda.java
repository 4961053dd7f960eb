/*
 * Prints the driver's configuration and the printer's identity, programs a rate of 18, then sells
 * two items in one cupom. The cupom steps run in a fixed order: open, items, start of close,
 * payment, end of close. After a refusal the reason comes from getMensagemRetorno; after a sale,
 * the COO and the amount paid are printed.
 */
import com.quadelor.impressoraFiscal.ImpressoraFiscal;

/**
 * Exemplo de uso da biblioteca: obtém o driver, mostra a configuração, identifica a impressora e
 * faz uma venda de dois itens.
 */
public class ExemploVenda {

	public static void main(String[] args) {
		ImpressoraFiscal impressora = ImpressoraFiscal.getImpressoraFiscal();
		impressora.showProperties();
		System.out.println("Marca: " + impressora.getMarcaEcf());
		System.out.println("Modelo: " + impressora.getModeloEcf());
		System.out.println("Número de série: " + impressora.getNumeroSerie());
		System.out.println("Data e hora da impressora: " + impressora.getDataHoraImpressora());

		impressora.programaAliquota(18, 0);
		// The && chain stops at the first step that returns false. The items come to 2 × 12.50 +
		// 1.5 × 4.20 = 31.30, which is under the 50 paid, with a discount of zero.
		boolean vendeu = impressora.abreCupom()
				&& impressora.vendeItem("001", "Café em pó 500g", 18, 'I', 2, 2, 12.5f, '$', 0)
				&& impressora.vendeItem("002", "Açúcar 1kg", 18, 'F', 1.5f, 2, 4.2f, '$', 0)
				&& impressora.iniciaFechamentoCupom('D', '%', 0)
				&& impressora.efetuaFormaPagamento("Dinheiro", 50)
				&& impressora.terminaFechamentoCupom("Obrigado, volte sempre!");
		if (!vendeu) {
			System.out.println("Venda recusada: " + impressora.getMensagemRetorno());
			return;
		}
		System.out.println("COO: " + impressora.getCOO());
		System.out.println("Valor pago: " + impressora.getValorPagoUltimoCupom());
	}
}
