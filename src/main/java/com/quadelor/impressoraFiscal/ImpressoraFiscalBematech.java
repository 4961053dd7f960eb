package com.quadelor.impressoraFiscal;

public class ImpressoraFiscalBematech extends ImpressoraFiscal {
	/**
	 * Two-digit year, so dates sent to the printer must be formatted with this pattern and not a
	 * four-digit one.
	 */
	private static final String PATTERN_DATA_BEMATECH = "ddMMyy";
	private static final String PATTERN_HORA_BEMATECH = "HHmmss";
	
	// Maps the numeric codes returned by the printer to their messages.
	enum Error {
		// GENERICOS:
		comm                (0, "Erro de comunicação!"),
		ok                  (1, "Ok"),
		arquivoTXT          (3, "Não foi possível criar arquivo TXT"),
		invalidData         (4, "Data informada inválida"),
		// GENERICOS - EXECUCAO:
		invalidExec         (-1,"Erro de execução"),
		invalidParam        (-2,"Parâmetro inválido na função"),
		aliqNaoProgramada   (-3,"Alíquota não programada"),
		bemaIniNotFound     (-4,"O arquivo de inicialização BemaFI32.ini não foi encontrado no diretório de sistema do Windows. \n" +
                 											"Para Windows 32 bits, o arquivo deve estar dentro do diretório \"Windows\\System32\\\" \n" +
                 											"Para Windows 64 bits, o arquivo deve estar dentro do diretório \"Windows\\SysWOW64\\\"."),
		comPort             (-5,"Erro na porta de comunicação!"),
		impOuCabo           (-6,"Impressora desligada ou cabo de comunicação desconectado!"),
		bcoNaoEncont        (-7,"Banco não encontrado no arquivo BemaFI32.ini"),
		erroStatusRetorno   (-8,"Erro ao criar ou gravar no arquivo STATUS.TXT ou RETORNO.TXT!"),
		erroTimeOut         (-9,"Time-out na leitura do cheque."),
		// FISCAIS:
		formaPagNaoProgr        (-24,"Forma de pagamento não programada"),
		totalzNaoFiscalNaoProg  (-25,"Totalizador não fiscal não programado"),
		status600               (-27,"Status da impressora diferente de 6, 0, 0 (ack, st1, st2)!"),
		naoCompatImpr           (-30,"Funcao nao compatível com a impressora YANCO"),
		// BALANCA:
		pesoCondicao            (-33,"Condicao de alivio (para modelos CS) ou peso negativo (para modelos BP)"),
		pesoInstavel            (-34,"Peso instável"),
		pesoExcedido            (-35,"Peso excedido"),
		pagtoNaoFinalz          (-36,"Forma de pagamento não finalizada"),
		// Status
		poucoPapel(64, "Impressora com Pouco Papel!"),
		fimPapel(128, "Impressora sem Papel!"),
		// Outros
		errNotFound(-99, "Código de erro não definido: ");
		
		int id;
		String description;
		
		private Error(int id, String description) {
			this.id = id;
			this.description = description;
		}
		
		public static Error getError(int id) {
			// Linear scan over values() returning the first match, so every id must stay unique or
			// later constants with the same id are never found.
			for (Error error : values()) {
				if(error.id == id) {
					return error;
				}
			}
			// Never returns null; any code without a constant, including -99 itself, maps to
			// errNotFound, so callers can't tell an unknown code from a real -99.
			return errNotFound;
		}
		
		public static String getDescription(int id) {
			for (Error error : values()) {
				if(error.id == id) {
					return error.description;
				}
			}
			// Unknown codes get the errNotFound text with the raw code appended, e.g. 42 gives
			// "Código de erro não definido: 42", so the caller still sees the value the printer
			// sent.
			return errNotFound.description + id;
		}
	}
}
